package manager.sound.jp.soundmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wrapper over the app's default SharedPreferences. Missing keys read as "" or an empty list,
 * never null.
 */
public class SharePref {
	// Joins list entries into one stored string. Song ids never contain it.
	private static final String LIST_SEPARATOR = "‚‗‚";

	private SharedPreferences preferences;

	public SharePref(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * Returns the entries in stored order. A missing key or an empty stored list gives an empty
	 * list.
	 */
	public ArrayList<String> getListString(String key) {
		String value = getString(key);
		if (value.equals("")) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(value.split(LIST_SEPARATOR, -1)));
	}

	public void putListString(String key, ArrayList<String> list) {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				value.append(LIST_SEPARATOR);
			}
			value.append(list.get(i));
		}
		putString(key, value.toString());
	}
}
