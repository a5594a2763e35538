// Stand-in for the VolleyPlus library's VolleyError class, written for this project.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request. networkResponse holds the server's answer when one came back with a status
 * other than 2xx; it is null when no answer came at all (no connection, unknown host, timeout),
 * and then the cause is the I/O exception.
 */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
