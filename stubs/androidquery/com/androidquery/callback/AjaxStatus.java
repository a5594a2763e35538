// Stand-in for the android-query library's AjaxStatus class, written for this project from its
// callers. Only the members the app calls are here.
package com.androidquery.callback;

import java.util.Map;

/**
 * The outcome of one call: the HTTP code, the error text and the response headers.
 */
public class AjaxStatus {
	private final int code;
	private final String error;
	private final Map<String, String> headers;

	public AjaxStatus(int code, String error, Map<String, String> headers) {
		this.code = code;
		this.error = error;
		this.headers = headers;
	}

	public int getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
