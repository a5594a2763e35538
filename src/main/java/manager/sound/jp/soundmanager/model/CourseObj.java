/*
 * Builds one course from JSON, splitting a "local/English" name at its first slash and parsing the
 * "ongenfiles" array into songs through ParserUtil with the given token, or builds a placeholder
 * course from a bare name.
 */
package manager.sound.jp.soundmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseObj implements Serializable {

	private static final long serialVersionUID = 1L;
	public String courseId;
	public String name;
	public String engName;
	public String type;
	public int status;
	public ArrayList<SongObj> listSong;
	
	public CourseObj(JSONObject obj, String token){
			courseId = ParserUtil.getStringValue(obj, "id");
			name = ParserUtil.getStringValue(obj, "coursename");
			if (name.contains("/")) {
				engName = name.substring(name.indexOf("/") + 1);
				name = name.substring(0, name.indexOf("/"));
			} else {
				engName = name;
			}
			type = ParserUtil.getStringValue(obj, "type");
			status = ParserUtil.getIntValue(obj, "status");
			try {
				// If "ongenfiles" is missing or is not an array, the exception is printed and
				// listSong stays null, unlike the String constructor, which gives an empty list.
				listSong = ParserUtil.parserListSong(obj.getJSONArray("ongenfiles"), token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	public CourseObj(String n){
		// Every course built this way gets the same id "1".
		courseId = "1";
		name = n;
		listSong = new ArrayList<SongObj>();
	}
}
