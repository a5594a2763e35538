// Stand-in for the VolleyPlus library's Response class, written for this project: it holds the two
// callback interfaces a request reports to.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Callback interfaces of a request. Both are called on the Android main thread.
 */
public class Response {

	/**
	 * Receives the answer of a request that succeeded.
	 */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/**
	 * Receives the error of a request that failed.
	 */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
