/*
 * Turns one purchase record in JSON into fields ready for display, using the given Context to turn
 * the duration code and the numeric status into localized strings. The no-argument constructor
 * leaves every field at its default.
 */
package manager.sound.jp.soundmanager.model;

import android.content.Context;

import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.network.ParserUtil;

import org.json.JSONObject;

public class HistoryObj {

	public String purchaseDate;
	public String couponId;
	public String couponType;
	public String expiredDate;
	public String statusString;
	public String price;
	public int status;
	
	public HistoryObj(Context context, JSONObject obj) {
		purchaseDate = ParserUtil.getStringValue(obj, "createddate");
		price = ParserUtil.getStringValue(obj, "price");
		// couponType holds the localized duration label, not the raw duration code.
		couponType = ItemObj.getDurationString(context, ParserUtil.getStringValue(obj, "duration"));
		status = ParserUtil.getIntValue(obj, "status");
		couponId = ParserUtil.getStringValue(obj, "id");
		// Must run after status is read above, because this call maps that value.
		statusString = getStatusString(context, status);
		expiredDate = ParserUtil.getStringValue(obj, "expire_date");
	}

	public HistoryObj() {
		
	}
	
	/**
	 * Maps 1 to pending, 2 to used, -2 to cancel, -3 to waiting and -4 to expired; any other code,
	 * such as 0 or -1, also gives the pending text.
	 */
	private String getStatusString(Context context, int status) {
		String s;
		switch (status) {
		case 1:
			s = context.getString(R.string.status_pending);
			break;
		case 2:
			s = context.getString(R.string.status_used);
			break;
		case -2:
			s = context.getString(R.string.status_cancel);
			break;
		case -3:
			s = context.getString(R.string.status_waiting);
			break;
		case -4:
			s = context.getString(R.string.status_expired);
			break;

		default:
			s = context.getString(R.string.status_pending);
			break;
		}
		return s;
	}
}
