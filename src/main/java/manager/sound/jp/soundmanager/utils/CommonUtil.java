package manager.sound.jp.soundmanager.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import manager.sound.jp.soundmanager.config.Contants;

public class CommonUtil {

	/**
	 * The device's ANDROID_ID, sent to the server as "imei". A device that reports none gives "",
	 * so request params never hold null.
	 */
	public static String getDeviceUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
	 */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Rewrites a date string from one pattern to another, e.g. "2016-05-01 10:30" from "" (the
	 * server format) to "yyyy/MM/dd" gives "2016/05/01". A value that does not parse is returned
	 * unchanged.
	 */
	public static String reformatDateTime(String value, String fromPattern, String toPattern) {
		if (fromPattern.equals("")) {
			fromPattern = Contants.SERVER_DATE_FORMAT;
		}
		try {
			Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
			return new SimpleDateFormat(toPattern, Locale.US).format(date);
		} catch (ParseException e) {
			Logger.e("CommonUtil", "Cannot parse date : " + value);
			return value;
		}
	}
}
