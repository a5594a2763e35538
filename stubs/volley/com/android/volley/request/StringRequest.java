// Stand-in for the VolleyPlus library's StringRequest class, written for this project: a request
// whose answer is the response body as a String.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request that hands the UTF-8 decoded response body to its listener.
 */
public class StringRequest extends Request<String> {
	private final Response.Listener<String> listener;

	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
