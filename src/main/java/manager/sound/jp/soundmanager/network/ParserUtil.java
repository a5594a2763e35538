/*
 * Turns server JSON responses into lists of model objects and reads single fields with fallback
 * defaults. Parsers given a string or JSONObject first unwrap its "data" object, and most then
 * take one array from it ("records", "coupons" or "courses") and build one model per element. A
 * JSONException is printed and the list built so far is returned, so callers get an empty or
 * partial list instead of an exception. The song and course parsers drop entries whose status is
 * not positive, and the category and song parsers sort before returning. The typed getters return
 * "", 0 or false for a missing, null or unconvertible field.
 */
package manager.sound.jp.soundmanager.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.CategoryObj;
import manager.sound.jp.soundmanager.model.CourseObj;
import manager.sound.jp.soundmanager.model.HistoryObj;
import manager.sound.jp.soundmanager.model.ItemObj;
import manager.sound.jp.soundmanager.model.PatientObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.model.SongTypeObj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
	//category
	public static ArrayList<CategoryObj> parserListCategory(JSONArray arrayData){
		// Expects a non-null array that already holds the category records; a bad element ends the
		// loop, and the categories built before it are kept.
		ArrayList<CategoryObj> result = new ArrayList<>();
		try {
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject obj = arrayData.getJSONObject(i);
				CategoryObj category = new CategoryObj(obj);
				result.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sortCategory(result);
		return result;
	}

	/**
	 * Takes the whole response body and reads data.records; if the body is not valid JSON or that
	 * path is missing, arrayData stays null and an empty list is returned.
	 */
	public static ArrayList<CategoryObj> parserListCategory(String jsonObj) {
		JSONArray arrayData = null;
		try {
			JSONObject objectCategory = new JSONObject(jsonObj);
			arrayData = objectCategory.getJSONObject("data").getJSONArray("records");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<CategoryObj> result = new ArrayList<>();
		if (arrayData != null) {
			try {
				if (arrayData.length() > 0) {
					for (int i = 0; i < arrayData.length(); i++) {
						JSONObject obj = arrayData.getJSONObject(i);
						CategoryObj category = new CategoryObj(obj);
						result.add(category);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ParserUtil.sortCategory(result);
		return  result;
	}

	/**
	 * Moves categories whose type is "global" (any case) ahead of the rest. Collections.sort is
	 * stable, so each group keeps its input order; for example [local A, global B, local C]
	 * becomes [B, A, C]. Every type must be non-null, because it is lower-cased before the
	 * comparison.
	 */
	public static void sortCategory(ArrayList<CategoryObj> result) {
		if (result.size() > 0) {
			Collections.sort(result, new Comparator<CategoryObj>() {
				@Override
				public int compare(CategoryObj lhs, CategoryObj rhs) {
					// Gives +1 when only rhs is global, so lhs sorts after it, -1 when only lhs is
					// global, and 0 when both or neither are.
					return (rhs.type.toLowerCase().equalsIgnoreCase("global") ? 1 : 0) - (lhs.type.toLowerCase().equalsIgnoreCase("global") ? 1 : 0);
				}
			});
		}
	}

	/**
	 * Orders songs by ascending orderNumber, so 3, 1, 2 becomes 1, 2, 3; songs with equal numbers
	 * keep their input order.
	 */
	public static void sortSong(ArrayList<SongObj> result) {
		if (result.size() > 0) {
			Collections.sort(result, new Comparator<SongObj>() {
				@Override
				public int compare(SongObj lhs, SongObj rhs) {
					return lhs.orderNumber - rhs.orderNumber;
				}
			});
		}
	}

	/**
	 * Uses the same global-first, otherwise stable ordering as sortCategory, applied to courses.
	 */
	public static void sortCourse(ArrayList<CourseObj> result) {
		if (result.size() > 0) {
			Collections.sort(result, new Comparator<CourseObj>() {
				@Override
				public int compare(CourseObj lhs, CourseObj rhs) {
					return (rhs.type.toLowerCase().equalsIgnoreCase("global") ? 1 : 0) - (lhs.type.toLowerCase().equalsIgnoreCase("global") ? 1 : 0);
				}
			});
		}
	}


	/**
	 * md5Coupon is passed to every SongObj constructor, and the kept songs are sorted by
	 * orderNumber.
	 */
	public static ArrayList<SongObj> parserListSong(JSONArray arrayData, String md5Coupon){
		ArrayList<SongObj> result = new ArrayList<>();
		try {
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject obj = arrayData.getJSONObject(i);
				SongObj song = new SongObj(obj, md5Coupon);
				// listGroup is filled only when the entry has a "groups" array.
				if (obj.optJSONArray("groups") != null)
					song.listGroup = parserListGroup(obj.getJSONArray("groups"));

				// Songs with status 0 or below are parsed but dropped, so they never reach the
				// sort or the caller.
				if(song.status>0){
					result.add(song);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sortSong(result);
		return result;
	}

	/**
	 * Same as parserListSong, but songs are built without a coupon value and listGroup is never
	 * filled.
	 */
	public static ArrayList<SongObj> parserListSongTrial(JSONArray arrayData){
		ArrayList<SongObj> result = new ArrayList<>();
		try {
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject obj = arrayData.getJSONObject(i);
				SongObj song = new SongObj(obj);
				if(song.status>0){
					result.add(song);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sortSong(result);
		return result;
	}

	/**
	 * Reads data.records from a full response and passes it to the array overload; a missing path
	 * gives an empty list.
	 */
	public static ArrayList<SongTypeObj> parserListGroup(JSONObject object) {
		JSONArray arrayData = null;
		try {
			arrayData = object.getJSONObject("data").getJSONArray("records");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<SongTypeObj> result = new ArrayList<>();
		if (arrayData != null) {
			result = ParserUtil.parserListGroup(arrayData);
		}

		return result;
	}

	/**
	 * Builds one PatientObj per entry of data.records, unsorted. The outer catch covers a missing
	 * path and the inner one a bad element, and both return what was built so far.
	 */
	public static ArrayList<PatientObj> parserListCustomer(JSONObject object){
		ArrayList<PatientObj> result = new ArrayList<>();
		try {
			JSONArray arrayData = object.getJSONObject("data").getJSONArray("records");
			if(arrayData!=null){
				try {
					for (int i = 0; i < arrayData.length(); i++) {
						JSONObject obj = arrayData.getJSONObject(i);
						PatientObj patient = new PatientObj(obj);
						result.add(patient);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike the category and song array parsers, this one accepts a null array and returns an
	 * empty list for it; groups keep their JSON order.
	 */
	public static ArrayList<SongTypeObj> parserListGroup(JSONArray arrayData){
		ArrayList<SongTypeObj> result = new ArrayList<>();
		if(arrayData!=null){
			try {
				for (int i = 0; i < arrayData.length(); i++) {
					JSONObject obj = arrayData.getJSONObject(i);
					SongTypeObj group = new SongTypeObj(obj);
					result.add(group);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns one course name per history record, in record order.
	 */
	public static ArrayList<String> parserListCourseHistory(String data){
		ArrayList<String> result = new ArrayList<>();
		JSONObject mainObj = null;
		try {
			mainObj = new JSONObject(data);
			if (mainObj != null) {
				JSONArray array = mainObj.getJSONObject("data").getJSONArray("records");
				if (array!=null && array.length()>0) {
					JSONObject jsonObject;
					for (int i=0;i<array.length();i++){
						jsonObject = array.getJSONObject(i);
						// A record without a course object or coursename still adds "", so the
						// list keeps the same length and index order as the records.
						try {
							result.add(jsonObject.getJSONObject("course").getString("coursename"));
						} catch (JSONException e) {
							result.add("");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same shape as parserListCourseHistory, but reads category.categoryname and adds "" for a
	 * record that lacks it.
	 */
	public static ArrayList<String> parserListCategoryHistory(String data){
		ArrayList<String> result = new ArrayList<>();
		JSONObject mainObj = null;
		try {
			mainObj = new JSONObject(data);
			if (mainObj != null) {
				JSONArray array = mainObj.getJSONObject("data").getJSONArray("records");
				if (array!=null && array.length()>0) {
					JSONObject jsonObject;
					for (int i=0;i<array.length();i++){
						jsonObject = array.getJSONObject(i);
						try {
							result.add(jsonObject.getJSONObject("category").getString("categoryname"));
						} catch (JSONException e) {
							result.add("");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads data.coupons rather than data.records, and passes context to every HistoryObj.
	 */
	public static ArrayList<HistoryObj> parserListHistory(Context context, String jsonStr) {
		ArrayList<HistoryObj> result = new ArrayList<>();

		JSONObject objectData = null;
		try {
			objectData = new JSONObject(jsonStr);
			JSONArray arrayData = objectData.getJSONObject("data").getJSONArray("coupons");
			if (arrayData != null) {
				try {
					for (int i = 0; i < arrayData.length(); i++) {
						result.add(new HistoryObj(context, arrayData.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Builds items in fixed order (one day, one week, one month), each paired with the string
	 * stored under the same key in data; a missing or null key gives that item an empty string. If
	 * the body or data cannot be parsed, the list stays empty.
	 */
	public static ArrayList<ItemObj> parseListItem(Context context, String jsonStr){
		ArrayList<ItemObj> result = new ArrayList<>();

		JSONObject objMain;
		try {
			objMain = new JSONObject(jsonStr);
			JSONObject objectData = objMain.getJSONObject("data");

			result.add(new ItemObj(context, Contants.DURATION_ONE_DAY, getStringValue(objectData, Contants.DURATION_ONE_DAY)));
			result.add(new ItemObj(context, Contants.DURATION_ONE_WEEK, getStringValue(objectData, Contants.DURATION_ONE_WEEK)));
			result.add(new ItemObj(context, Contants.DURATION_ONE_MONTH, getStringValue(objectData, Contants.DURATION_ONE_MONTH)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Reads data.courses, passes token to every CourseObj and keeps only courses with status above
	 * zero; unlike the category parsers, the result is not sorted.
	 */
	public static  ArrayList<CourseObj> parseListCourse(String objectStr, String token) {
		JSONArray arrayData = null;
		try {
			JSONObject objectCategory = new JSONObject(objectStr);
			arrayData = objectCategory.getJSONObject("data").getJSONArray("courses");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<CourseObj> result = new ArrayList<>();
		if (arrayData != null) {
			try {
				if (arrayData.length() > 0) {
					for (int i = 0; i < arrayData.length(); i++) {
						CourseObj course = new CourseObj(arrayData.getJSONObject(i), token);
						if (course.status > 0) {
							result.add(course);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * isNull is true for both a missing key and a JSON null, so both give ""; getString also turns
	 * numbers and booleans into text, so 5 becomes "5".
	 */
	public static String getStringValue(JSONObject obj, String key) {
		String result = "";
		try {
			result = obj.isNull(key) ? "" : obj.getString(key);
		} catch (JSONException e) {}
		return result;
	}

	/**
	 * Missing, null or non-numeric values give 0; getLong converts a numeric string, so "42"
	 * becomes 42.
	 */
	public static long getLongValue(JSONObject obj, String key) {
		long result = 0;
		try {
			result = obj.isNull(key) ? 0 : obj.getLong(key);
		} catch (JSONException e) {}
		return result;
	}

	/**
	 * getInt truncates doubles, so 3.9 gives 3; text that is not a number gives 0 through the
	 * swallowed exception.
	 */
	public static int getIntValue(JSONObject obj, String key) {
		int result = 0;
		try {
			result = obj.isNull(key) ? 0 : obj.getInt(key);
		} catch (JSONException e) {}
		return result;
	}

	/**
	 * Returns a boxed Double that is never null; missing, null or non-numeric values give 0.0.
	 */
	public static Double getDoubleValue(JSONObject obj, String key) {
		double result = 0;
		try {
			result = obj.isNull(key) ? 0 : obj.getDouble(key);
		} catch (JSONException e) {}
		return result;
	}

	/**
	 * getBoolean also accepts the strings "true" and "false" in any case; any other value, or a
	 * missing or null key, gives false.
	 */
	public static boolean getBooleanValue(JSONObject obj, String key) {
		boolean result = false;
		try {
			result = obj.isNull(key) ? false : obj.getBoolean(key);
		} catch (JSONException e) {}
		return result;
	}

}
