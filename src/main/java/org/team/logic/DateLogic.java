/*
 * Formats millisecond times as text with SimpleDateFormat in the China locale and the device's
 * time zone.
 */
package org.team.logic;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateLogic {

	public DateLogic(Context mContext) {
	}

	/** millis formatted with pattern, e.g. "yyyy-MM-dd HH:mm". */
	public String getDate(long millis, String pattern) {
		// A new formatter per call, so calls from several threads never share one.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public String getHour_Minute(long millis) {
		return getDate(millis, "HH:mm");
	}
}
