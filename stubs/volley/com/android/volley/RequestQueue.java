// Stand-in for the VolleyPlus library's RequestQueue class, written for this project: it runs
// requests on background threads with HttpURLConnection and delivers their results on the Android
// main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs added requests on a few background threads. A 2xx answer reaches the request's listener as
 * its UTF-8 body; any other status reaches the error listener as a VolleyError holding the status
 * and body; no answer at all gives a VolleyError without a networkResponse. Results are delivered
 * on the main thread.
 */
public class RequestQueue {
	private static final int THREAD_COUNT = 4;
	private static final int TIMEOUT_MS = 5000;

	private ExecutorService executor;

	/**
	 * Starts new dispatcher threads. Requests already handed to the old ones still run; later
	 * requests go to the new ones. Adding a request starts the queue if it has not been started.
	 */
	public synchronized void start() {
		if (executor != null) {
			executor.shutdown();
		}
		executor = Executors.newFixedThreadPool(THREAD_COUNT, runnable -> {
			Thread thread = new Thread(runnable, "RequestQueue");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Queues the request and returns at once.
	 */
	public synchronized <T> Request<T> add(final Request<T> request) {
		if (executor == null) {
			start();
		}
		executor.execute(() -> perform(request));
		return request;
	}

	/**
	 * Sends the request and posts its result to the main thread.
	 */
	private void perform(final Request<?> request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = request.getBody();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
				if (request.isFixedStreamingMode()) {
					connection.setFixedLengthStreamingMode(body.length);
				}
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			final int status = connection.getResponseCode();
			final boolean success = status >= 200 && status < 300;
			final byte[] data = readAll(success ? connection.getInputStream() : connection.getErrorStream());
			if (success) {
				final String response = new String(data, StandardCharsets.UTF_8);
				postToMainThread(() -> request.deliverResponse(response));
			} else {
				postToMainThread(() -> request.deliverError(new VolleyError(new NetworkResponse(status, data))));
			}
		} catch (final IOException e) {
			postToMainThread(() -> request.deliverError(new VolleyError(e)));
		} catch (final AuthFailureError e) {
			postToMainThread(() -> request.deliverError(e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end and closes it. A null stream (an error with no body) gives no
	 * bytes.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void postToMainThread(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(delivery);
	}
}
