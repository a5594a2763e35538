package manager.sound.jp.soundmanager.utils;

import android.util.Patterns;

public class StringUtil {

	/**
	 * True when the whole text is one email address, e.g. "name@example.com".
	 */
	public static boolean isValidEmailAddress(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
