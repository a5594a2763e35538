// Stand-in for the android-query library's AjaxCallback class, written for this project from its
// callers. Only the members the app calls are here.
package com.androidquery.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the request headers for one call.
 */
public class AjaxCallback {
	private final Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Adds a request header, replacing one of the same name.
	 */
	public AjaxCallback header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
