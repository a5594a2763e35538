/*
 * Wraps each server endpoint in a static method that packs its arguments into a string map, picks
 * a URL from Contants (usually with the session token concatenated as a query) and an HTTP method,
 * and passes them to sendRequest. sendRequest builds an uncached Volley StringRequest with two
 * fixed auth headers, adds it to the shared VolleySingleton queue and reports back asynchronously
 * through APIClientListener. onSuccess gets the raw response text; onError gets a message parsed
 * from a 400 or 500 body, or else a fixed text. sendMultiPartRequest follows the same path for
 * multipart POST uploads with an optional file part. Callers must act on results inside the
 * listener, not after the call returns.
 */
package manager.sound.jp.soundmanager.network;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import manager.sound.jp.soundmanager.MyApplication;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.utils.CommonUtil;
import manager.sound.jp.soundmanager.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class APIClient {
	private static String TAG = "APIClient";

	// Dang nhap
	public static void login(final String coupon, final String imei, final APIClientListener listener) {
		// No token is involved here; coupon and imei are the only form fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("coupon", coupon);
		params.put("imei", imei);

		sendRequest(Contants.URL_LOGIN, params, Request.Method.POST, listener);
	}

	public static void getAccountInfo(String token, APIClientListener apiClientListener) {
		// Only the token is sent, concatenated into the query as given, and params stays null.
		String URL = Contants.URL_GET_INFO + "?token=" + token;
		sendRequest(URL, null, Request.Method.GET, apiClientListener);
	}

	public static void getUserInfo(String token, APIClientListener apiClientListener) {
		String URL = Contants.URL_GET_PROFILE + "?token=" + token;
		sendRequest(URL, null, Request.Method.GET, apiClientListener);
	}

	/**
	 * This overload sends the token only in the query; the four profile fields are posted under
	 * the server's names, with name becoming customername.
	 */
	public static void updateProfile(String token, String mail, String name, String address, String mobile, APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", mail);
		params.put("customername", name);
		params.put("mobile", mobile);
		params.put("address", address);
		String URL = Contants.URL_UPDATE_PROFILE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void signup(Activity mContext, String coupon, String name, String hiraganaName, String email, String mobile, String address, String birthday, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("coupon", coupon);
		params.put("customername", name);
		params.put("email", email);
		params.put("hiraname", hiraganaName);
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("birthday", birthday);
		// The device id is derived from the passed Activity instead of being a parameter, and is
		// posted under the same imei key as in login.
		params.put("imei", CommonUtil.getDeviceUniqueID(mContext));

		sendRequest(Contants.URL_SIGN_UP, params, Request.Method.POST, listener);
	}

	public static void logout(String token, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike most calls here the token is not placed in the URL; it exists only in the params
		// map of this GET request.
		params.put("token", token);

		sendRequest(Contants.URL_LOGOUT, params, Request.Method.GET, listener);

	}

	public static void getInfo(String token, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		sendRequest(Contants.URL_LOGIN, params, Request.Method.POST, listener);

	}

	public static void getListGroupFile(boolean isDemoMode, String token, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		String URL;
		// Demo mode uses the trial URL with neither token nor paging; otherwise token and a page
		// size of 1000 are concatenated into the query. The map stays empty, not null, in both
		// branches.
		if (isDemoMode) {
			URL = Contants.URL_SEARCH_GROUP_TRIAL;
		} else {
			URL = Contants.URL_SEARCH_GROUP + "?token=" + token + "&paging=1000";
		}
		sendRequest(URL, params, Request.Method.GET, listener);
	}

	public static void getListCategory(String token, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// token and paging go in the form, while the token is also repeated in the query.
		params.put("token", token);
		params.put("paging", "1000");

		String URL = Contants.URL_CATEGORY_SEARCH + "?token=" + token;

		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void getListCourseByCategory(String token, String categoryId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("id", categoryId);

		sendRequest(Contants.URL_CATEGORY_DETAIL, params, Request.Method.GET, listener);
	}

	public static void getListCustomer(String token, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("paging", "1000");

		sendRequest(Contants.URL_SEARCH_PATIENT_DETAIL, params, Request.Method.GET, listener);
	}

	public static void deleteCategory(String token, String catId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("category_id", catId);
		String URL = Contants.URL_CATEGORY_DELETE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void deleteCourse(String token, String courseId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("course_id", courseId);
		String URL = Contants.URL_COURSE_DELETE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void updateCategory(String token, String categoryId, String newName, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("category_id", categoryId);
		params.put("category_name", newName);
		String URL = Contants.URL_CATEGORY_UPDATE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void updateCourse(String token, String courseId, String newName, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("course_id", courseId);
		params.put("course_name", newName);
		String URL = Contants.URL_COURSE_UPDATE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void addCategory(String token, String categoryName, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("category_name", categoryName);
		String URL = Contants.URL_CATEGORY_CREATE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void addSongToCourse(String token, ArrayList<SongObj> listSong, String courseId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		// Indexed keys keep every id distinct in the HashMap: songs with ids 7 and 9 become
		// file_id[0]=7 and file_id[1]=9. An empty list sends only token and course_id.
		int i = 0;
		for (SongObj song : listSong) {
			params.put("file_id[" + i + "]", song.songId);
			i++;
		}
		params.put("course_id", courseId);
		String URL = Contants.URL_COURSE_ADD_FILE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void saveSongOrder(String token, ArrayList<SongObj> listSong, String courseId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// The key is the song id and the value its position in the list, so ids 7, 9, 4 give
		// order[7]=0, order[9]=1, order[4]=2. A song id that appears twice keeps only its last
		// index, since the later put overwrites the key.
		for (int i = 0; i < listSong.size(); i++) {
			SongObj item = listSong.get(i);
			Logger.d("Song", "Title : " + item.title + " Index :" + i);
			params.put("order[" + item.songId + "]", String.valueOf(i));
		}
		params.put("course_id", courseId);

		String URL = Contants.URL_COURSE_SAVE_ORDER + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void addHistory(String token, String courseId, String categoryId, String patientId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("patient_id", patientId);
		params.put("course_id", courseId);
		params.put("category_id", categoryId);
		String URL = Contants.URL_COURSE_SAVE_HISTORY + "?token=" + token;

		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void deleteSongFromCourse(String token, SongObj songobj, String courseId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// One file is removed per call, sent under the plain key file_id rather than the indexed
		// form used by addSongToCourse.
		params.put("file_id", songobj.songId);
		params.put("course_id", courseId);
		String URL = Contants.URL_COURSE_REMOVE_FILE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void deletePatient(String token, String patientId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// GET with the token and patient id only in the params map; the URL has no query of its
		// own.
		params.put("id", patientId);
		String URL = Contants.URL_DELETE_PATIENT;
		sendRequest(URL, params, Request.Method.GET, listener);
	}

	public static void addCourse(String token, String cateId, String courseName, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Field names differ from the other course calls: category and coursename instead of
		// category_id and course_name.
		params.put("category", cateId);
		params.put("coursename", courseName);
		String URL = Contants.URL_COURSE_CREATE + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void addPatient(String token, String name, String email, String address, String phone, String description, String birthdate, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("patient_name", name);
		params.put("email", email);
		params.put("address", address);
		params.put("birthday", birthdate);
		params.put("description", description);
		params.put("mobile", phone);
		String URL = Contants.URL_ADD_PATIENT + "?token=" + token;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void updatePatient(String token, String patientId, String name, String email, String address, String phone, String description, String birthdate, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike addPatient, the token is not in the form; it and the patient id travel only in
		// the URL query.
		params.put("patient_name", name);
		params.put("email", email);
		params.put("address", address);
		params.put("birthday", birthdate);
		params.put("description", description);
		params.put("mobile", phone);

		String URL = Contants.URL_UPDATE_PATIENT + "?token=" + token + "&id=" + patientId;
		sendRequest(URL, params, Request.Method.POST, listener);
	}

	public static void searchFile(String token, String keyword, final int page, int pageSize, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		// String.valueOf turns a null keyword into the text null rather than leaving the field
		// out.
		params.put("keyword", String.valueOf(keyword));
		params.put("paging", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));

		// A GET's params become the query, so the URL carries none of its own.
		String url = Contants.URL_SEARCH_FILE;
		sendRequest(url, params, Request.Method.GET, listener);
	}

	public static void getDetailGroupTrial(final String groupId, final APIClientListener listener) {
		// Trial detail needs no token; the group is picked by group_id with a page size of 1000.
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", groupId);
		params.put("paging", "1000");
		sendRequest(Contants.URL_GET_GROUP_DETAIL_TRIAL, params, Request.Method.GET, listener);
	}

	public static void getPatientHistory(String token, final String patientId, final APIClientListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("patient_id", patientId);
		sendRequest(Contants.URL_GET_HISTORY_PATIENT, params, Request.Method.GET, listener);
	}

	public static void getListPrice(String token, final APIClientListener apiClientListener) {
		String URL = Contants.URL_GET_LIST_PRICE + "?token=" + token;
		sendRequest(URL, null, Request.Method.GET, apiClientListener);
	}

	public static void createPayment(String token, String duration, final APIClientListener apiClientListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("duration", duration);
		String url = Contants.URL_PAYMENT_REQUEST + "?token=" + token;
		sendRequest(url, params, Request.Method.POST, apiClientListener);
	}

	/**
	 * This overload posts to the profile-read URL rather than URL_UPDATE_PROFILE, and sends
	 * coordinates as String.valueOf text, e.g. 35.68 becomes "35.68" and 0 becomes "0.0".
	 */
	public static void updateProfile(String token, String name, String nameHiragana, double latitude, double longitude, final APIClientListener apiClientListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("name", name);
		params.put("name_hiragana", nameHiragana);
		params.put("lat", String.valueOf(latitude));
		params.put("long", String.valueOf(longitude));
		String url = Contants.URL_GET_PROFILE + "?token=" + token;
		sendRequest(url, params, Request.Method.POST, apiClientListener);
	}

	/**
	 * Copies every entry from getHeaderParams onto an AQuery AjaxCallback as a request header.
	 */
	private static void setHeaderParams(AjaxCallback ajaxCallBack) {
		Map<String, String> headerParams = getHeaderParams();
		Iterator<Entry<String, String>> iterator = headerParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			ajaxCallBack.header(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A fresh map is built on each call, so the Token header reflects the current profile; it is
	 * added only when a profile object is set, otherwise just the two fixed headers are returned.
	 */
	private static Map<String, String> getHeaderParams() {
		Map<String, String> mHeader = new HashMap<String, String>();
		mHeader.put("Accept-Type", "application/json, text/javascript, */*; q=0.01");
		mHeader.put("Accept-Version", "v1");
		if (MyApplication.getInstance().profileObj != null) {
			mHeader.put("Token", MyApplication.getInstance().profileObj.token);
		}
		Logger.d("HeaderParams", mHeader.toString());
		return mHeader;
	}

	/**
	 * Every endpoint method above funnels here. The request is queued, not run synchronously, so
	 * the listener fires later from Volley's response delivery, and the passed map is read through
	 * getParams when Volley builds the request.
	 */
	public static void sendRequest(final String url, final Map<String, String> params, int requestType, final APIClientListener listener) {

		StringRequest jsonObjRequest = new StringRequest(requestType, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Url, params and body are logged only on success; the error path logs params on
				// its own.
				Logger.d(TAG, "API Url: " + url);
				Logger.d(TAG, "API Params: " + String.valueOf(params));
				Logger.d(TAG, "API response: " + response);
				// A null listener is accepted and the result is simply dropped.
				if (listener != null) {
					listener.onSuccess(response);
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (params != null)
					Logger.e(TAG, "API Params : " + params.toString());

				NetworkResponse response = error.networkResponse;
				// Status-specific parsing happens only when a response with a body exists;
				// failures without a network response go straight to the fixed message below.
				if (response != null && response.data != null) {
					// The bytes are decoded with the platform default charset.
					String json = new String(response.data);
					Logger.d(TAG, "API Error response : " + json);
					switch (response.statusCode) {
					// A 400 body is parsed as JSON and its top-level message field, read through
					// ParserUtil, goes to onError; the return then skips the generic error.
					case 400:
						try {
							JSONObject jsonObj = new JSONObject(json);
							String message = ParserUtil.getStringValue(jsonObj, "message");
							listener.onError(message);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// A 500 body nests the text one level down, as {"error":{"message":...}}. If
					// parsing fails there is no break, so control falls into default and then on
					// to the generic message, as for any other status.
					case 500:
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject jsonError = jsonObj.getJSONObject("error");
							String message500 = ParserUtil.getStringValue(jsonError, "message");
							listener.onError(message500);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					default:
						break;
					}
				}

				// Reached for any status other than a parsed 400 or 500, and for errors with no
				// body.
				error.printStackTrace();
				if (error != null) {
					Logger.e(TAG, "API Error : " + url + " ==>" + error.getCause());
				}
				if (listener != null) {
					// Whatever the cause, the listener receives this same fixed text; the cause
					// shows only in the log above.
					String message = "\u30b5\u30fc\u30d0\u30fc\u63a5\u7d9a\u30a8\u30e9\u30fc";
					listener.onError(message);
				}
			}
		}) {

			// Volley form-encodes this map as the body of a POST and appends it to the URL of a GET
			// as its query. Returning null means no params are added.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// Caching is off, so every call reaches the server instead of being answered from Volley's
		// cache.
		jsonObjRequest.setShouldCache(false);

		// These two fixed headers are set on every request; the session token is not among them
		// and travels in the URL or params instead.
		Map<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("WWW-Authenticate", "None");
		mapHeader.put("Authorization", "None");
		jsonObjRequest.setHeaders(mapHeader);

		// The request is added to the shared queue; unlike sendMultiPartRequest, start is not
		// called on the queue here.
		VolleySingleton.getRequestQueue().add(jsonObjRequest);
	}

	/**
	 * Always a POST. Each param becomes its own multipart part, and a file part is added only when
	 * a path is given.
	 */
	public static void sendMultiPartRequest(String url, final Map<String, String> params, final String filePath, String filename, final APIClientListener listener) {
		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.d(TAG, "API response: " + response);

				if (listener != null) {
					listener.onSuccess(response);
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// No status-code parsing happens on this path: every failure, server or network,
				// yields the same fixed message.
				Logger.e(TAG, "API Error : " + error);
				if (listener != null) {
					String errorConnection = "\u30a4\u30f3\u30bf\u30cd\u30c3\u30c8\u304c\u63a5\u7d9a\u51fa\u6765\u307e\u305b\u3093\u3002";
					listener.onError(errorConnection);
				}

			}
		});
		Logger.e(TAG, "Params : " + params);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each field is labeled with the content type multipart/mixed rather than plain
				// text.
				smr.addMultipartParam(entry.getKey(), "multipart/mixed", entry.getValue());
			}
		}

		// A null or empty path sends the params without a file, and filename then goes unused.
		if (filePath != null && !filePath.equalsIgnoreCase("")) {
			smr.addFile(filename, filePath);
		}

		smr.setFixedStreamingMode(true);

		VolleySingleton.getRequestQueue().add(smr);

		VolleySingleton.getRequestQueue().start();
	}

	/**
	 * Builds url?k1=v1&k2=v2 from the map in HashMap iteration order, which is unspecified; e.g.
	 * {a=1} gives url?a=1&, and the trailing character is then cut to give url?a=1.
	 */
	private static String buildGetParams(final String url, HashMap<String, String> params) {
		StringBuffer strBuffer = new StringBuffer(url);
		strBuffer.append("?");
		for (Map.Entry<String, String> item : params.entrySet()) {
			strBuffer.append(item.getKey()).append("=").append(item.getValue()).append("&");
		}
		// Exactly one character is always cut: for an empty map that is the ? itself, leaving the
		// bare url.
		return strBuffer.toString().substring(0, strBuffer.toString().length() - 1);
	}

	/**
	 * Dumps the error text, return code and headers of an AQuery status to the error log.
	 */
	private static void showLog(AjaxStatus status) {
		Logger.e(TAG, "RESPONSE Error :  " + status.getError());
		Logger.e(TAG, "RESPONSE Return code :  " + status.getCode());
		Logger.e(TAG, "RESPONSE Header:  " + status.getHeaders());

	}

}
