/*
 * Holds one category, parsed from a JSON object or built from an id and a name, with a course list
 * that starts empty. A name like "A/B" is split at its first slash into name A and engName B; with
 * no slash, both fields hold the whole name.
 */
package manager.sound.jp.soundmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONObject;

public class CategoryObj implements Serializable{

	private static final long serialVersionUID = 1L;
	public String cateroryId;
	public String name;
	public String engName;
	public String type;
	public ArrayList<CourseObj> listCourse;
	
	public CategoryObj (JSONObject obj){
		cateroryId = ParserUtil.getStringValue(obj, "id");
		name = ParserUtil.getStringValue(obj, "categoryname");
		if (name.contains("/")) {
			engName = name.substring(name.indexOf("/") + 1);
			name = name.substring(0, name.indexOf("/"));
		} else {
			engName = name;
		}
		type = ParserUtil.getStringValue(obj, "type");
		listCourse = new ArrayList<CourseObj> ();
	}
	
	/**
	 * Sets only the id and the name; engName and type stay null.
	 */
	public CategoryObj (String id, String n){
		cateroryId = id;
		name = n;
		listCourse = new ArrayList<CourseObj> ();
	}
}
