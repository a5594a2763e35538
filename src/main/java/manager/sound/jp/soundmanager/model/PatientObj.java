/*
 * Carries one patient's contact and record details, read from JSON keys named differently from the
 * fields, or built from a name alone. Both constructors start historyCategory and historyCourse as
 * empty lists, so code that adds to them needs no null check.
 */
package manager.sound.jp.soundmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONObject;

public class PatientObj implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String birthday;
	public String mobile;
	public String address;
	public String email;
	public String startDate;
	public String description;
	public String status;
	public ArrayList<CategoryObj> historyCategory;
	public ArrayList<CourseObj> historyCourse;
	
	public PatientObj(JSONObject obj){
		id = ParserUtil.getStringValue(obj, "patient_id");
		name = ParserUtil.getStringValue(obj, "patient_name");
		birthday = ParserUtil.getStringValue(obj, "birthday");
		address = ParserUtil.getStringValue(obj, "address");
		mobile = ParserUtil.getStringValue(obj, "mobile");
		email = ParserUtil.getStringValue(obj, "email");
		// The start date is the record's creation date, taken from "createddate".
		startDate = ParserUtil.getStringValue(obj, "createddate");
		description = ParserUtil.getStringValue(obj, "description");
		historyCategory = new ArrayList<CategoryObj>();
		historyCourse = new ArrayList<CourseObj>();
	}
	
	/**
	 * Sets every text field except status to an empty string; status stays null under both
	 * constructors.
	 */
	public PatientObj (String n) {
		id = "";
		name = n;
		birthday ="";
		address = "";
		mobile = "";
		email = "";
		startDate ="";
		description = "";
		historyCategory = new ArrayList<CategoryObj>();
		historyCourse = new ArrayList<CourseObj>();
	}
	
}
