// Stand-in for the VolleyPlus library's Request class, written for this project: the method, URL,
// headers and params of one HTTP request, and how its body is encoded and its result delivered.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request run by a RequestQueue. The params of a GET request go into its URL as a query
 * string; the params of a POST request are its form-encoded body.
 */
public abstract class Request<T> {

	/**
	 * The HTTP methods a request can use.
	 */
	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;
	private Map<String, String> headers = new HashMap<String, String>();

	public Request(int method, String url, Response.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	/**
	 * The queue keeps no response cache, so every request reaches the network whatever is set
	 * here.
	 */
	public void setShouldCache(boolean shouldCache) {
	}

	/**
	 * Replaces the extra headers sent with this request.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * The params of this request, or null for none. Subclasses override this to supply them.
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	public int getMethod() {
		return method;
	}

	/**
	 * The URL to call. For a GET request the params are appended as a query string, after "&" if
	 * the URL already has a "?", else after "?".
	 */
	public String getUrl() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (method != Method.GET || params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + encodeParams(params);
	}

	/**
	 * The Content-Type of the body.
	 */
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * The body to send, or null for none. A POST request with params sends them form-encoded.
	 */
	public byte[] getBody() throws IOException, AuthFailureError {
		Map<String, String> params = getParams();
		if (method != Method.POST || params == null || params.isEmpty()) {
			return null;
		}
		return encodeParams(params).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Whether the body is sent with a fixed length instead of being buffered by the connection.
	 */
	public boolean isFixedStreamingMode() {
		return false;
	}

	/**
	 * Hands a successful answer body to the listener.
	 */
	protected abstract void deliverResponse(String response);

	/**
	 * Hands a failure to the error listener.
	 */
	protected void deliverError(VolleyError error) {
		errorListener.onErrorResponse(error);
	}

	/**
	 * Encodes the params as name=value pairs joined by "&", both URL-encoded in UTF-8.
	 */
	private static String encodeParams(Map<String, String> params) {
		StringBuilder encoded = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (encoded.length() > 0) {
				encoded.append('&');
			}
			encoded.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
			encoded.append('=');
			encoded.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return encoded.toString();
	}
}
