package manager.sound.jp.soundmanager.network;

import com.android.volley.RequestQueue;

/**
 * Holds the one request queue that every network call of the app shares.
 */
public class VolleySingleton {
	private static RequestQueue requestQueue;

	/**
	 * Returns the shared queue, creating it on first use.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestQueue();
		}
		return requestQueue;
	}
}
