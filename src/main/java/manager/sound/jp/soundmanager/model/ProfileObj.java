/*
 * Reads a user's profile, including its token, from the "data" object nested inside a JSON
 * response.
 */
package manager.sound.jp.soundmanager.model;

import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileObj {
	public String userId;
	public String hiraganaName;
	public String name;
	public String phone;
	public String email;
	public String address;
	public String birthday;
	public String token;
	
	public ProfileObj(JSONObject obj){
		try {
			// Every field comes from this nested object; if "data" is absent, the exception is
			// printed and all fields stay null.
			JSONObject mainObj = obj.getJSONObject("data");
			userId = ParserUtil.getStringValue(mainObj, "id");
			hiraganaName = ParserUtil.getStringValue(mainObj, "hiraname");
			name = ParserUtil.getStringValue(mainObj, "customername");
			email = ParserUtil.getStringValue(mainObj, "email");
			phone = ParserUtil.getStringValue(mainObj, "mobile");
			address = ParserUtil.getStringValue(mainObj, "address");
			token = ParserUtil.getStringValue(mainObj, "token");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
