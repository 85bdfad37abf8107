/*
 * A PickerMenu with the time picker shown. onPicked forwards the chosen moment as epoch
 * milliseconds, with seconds and milliseconds zeroed, together with the tag.
 */
package com.quadalix.menu;

import android.app.Activity;

import java.util.Calendar;

/** Picks a date and time; reports it in milliseconds. */
public class DateTimePickerMenu extends PickerMenu {

	public interface OnDateTimeListener {
		void onDateTime(String tag, long timeMillis);
	}

	private OnDateTimeListener mListener;

	public DateTimePickerMenu(Activity activity, OnDateTimeListener listener) {
		super(activity, true);
		mListener = listener;
	}

	@Override
	protected void onPicked(String tag, Calendar c) {
		mListener.onDateTime(tag, c.getTimeInMillis());
	}
}
