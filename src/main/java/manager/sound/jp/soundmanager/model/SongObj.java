/*
 * Represents one audio file parsed from JSON in two forms: given a token it points at the play URL
 * with that token, and without one it points at the demo URL. Both JSON constructors split a
 * "local/English" name at its first slash, copy the type, status and order number, and collect
 * wav1 through wav5 into wavs in that order. The no-argument constructor gives an empty title and
 * leaves the id, the URL and wavs null.
 */
package manager.sound.jp.soundmanager.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONObject;

public class SongObj implements Serializable{

	private static final long serialVersionUID = 1L;
	public String title;
	public String hiraname;
	public String kataname;
	public String kanjiName;
	public String engName;
	public String songUrl;
	public String songId;
	public int duration;
	public boolean isSelected;
	public int status;
	public String songType;
	public int orderNumber;
	public ArrayList<SongTypeObj> listGroup;
	public ArrayList<Double> wavs;
	
	public SongObj (JSONObject obj, String token){
		songId = ParserUtil.getStringValue(obj, "id");
		// The URL takes the form URL_PLAY_FILE?token=T&file_id=ID.
		songUrl = Contants.URL_PLAY_FILE + "?token=" + token + "&file_id="+songId;
		title = ParserUtil.getStringValue(obj, "name");
		// Only the first slash splits, so "A/B/C" gives title A and engName "B/C".
		if (title.contains("/")) {
			engName = title.substring(title.indexOf("/") + 1);
			title = title.substring(0, title.indexOf("/"));
		} else {
			engName = title;
		}
		hiraname = ParserUtil.getStringValue(obj, "hiraname");
		songType = ParserUtil.getStringValue(obj, "type");
		// This form ignores any length in the JSON and sets duration to 1.
		duration = 1;
		isSelected = false;
		orderNumber = ParserUtil.getIntValue(obj, "order_number");
		status = ParserUtil.getIntValue(obj, "status");
		
		// wavs holds exactly five entries, from index 0 for wav1 to index 4 for wav5.
		wavs = new ArrayList<Double> ();
		wavs.add(ParserUtil.getDoubleValue(obj, "wav1"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav2"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav3"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav4"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav5"));
		Log.d("SongObj", "Order number BB "+title+" " + orderNumber);
	}
	
	public SongObj (JSONObject obj){
		songId = ParserUtil.getStringValue(obj, "id");
		// The demo URL is the demo base with the id appended directly and no token.
		songUrl = Contants.URL_PLAY_FILE_DEMO + songId;
		title = ParserUtil.getStringValue(obj, "name");
		if (title.contains("/")) {
			engName = title.substring(title.indexOf("/") + 1);
			title = title.substring(0, title.indexOf("/"));
		} else {
			engName = title;
		}
		hiraname = ParserUtil.getStringValue(obj, "hiraname");
		status = ParserUtil.getIntValue(obj, "status");
		songType = ParserUtil.getStringValue(obj, "type");
		// Divides length by 60 and rounds down, so 150 gives 2.5 and then 2, and any length from 0
		// to 59 gives 0.
		duration = (int) Math.floor(((float)ParserUtil.getIntValue(obj, "length"))/60);
		orderNumber = ParserUtil.getIntValue(obj, "order_number");
		isSelected = false;
		
		wavs = new ArrayList<Double> ();
		wavs.add(ParserUtil.getDoubleValue(obj, "wav1"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav2"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav3"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav4"));
		wavs.add(ParserUtil.getDoubleValue(obj, "wav5"));
		Log.d("SongObj", "Order number AA "+title+" " + orderNumber);
	}
	
	public SongObj() {
		title = "";
		duration = 1;
		isSelected = false;
		status = 1;
	}
}
