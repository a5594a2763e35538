// Stand-in for the VolleyPlus library's NetworkResponse class, written for this project: the status
// and raw body of an HTTP answer.
package com.android.volley;

/**
 * The status code and raw body bytes of an HTTP answer.
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;

	public NetworkResponse(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data;
	}
}
