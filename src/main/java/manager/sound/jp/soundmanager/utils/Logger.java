package manager.sound.jp.soundmanager.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every class logs the same way.
 */
public class Logger {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
