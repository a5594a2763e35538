/*
 * Describes a duration that can be bought and its price, keeping both the raw duration code and
 * its localized label.
 */
package manager.sound.jp.soundmanager.model;

import android.content.Context;

import java.io.Serializable;

import manager.sound.jp.soundmanager.R;

public class ItemObj implements Serializable{

	private static final long serialVersionUID = 1L;
	public String duration;
	public String durationString;
	public String price;

	public ItemObj(Context context, String duration, String price) {
		this.duration = duration;
		this.durationString = getDurationString(context, duration);
		this.price = price;
	}

	/**
	 * Compares the code ignoring case, so "duration_one_day" gives the one-day text and
	 * "DURATION_ONE_WEEK" the one-week text; any other value, even an empty one, gives the
	 * one-month text, and duration must not be null.
	 */
	static public String getDurationString(Context context, String duration) {
		return duration.equalsIgnoreCase("DURATION_ONE_DAY") ? context.getString(R.string.one_day) : (duration
				.equalsIgnoreCase("DURATION_ONE_WEEK") ? context.getString(R.string.one_week) : context.getString(R.string.one_month));
	}
}
