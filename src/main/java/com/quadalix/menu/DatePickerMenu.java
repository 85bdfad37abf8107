/*
 * A date-only PickerMenu: the time picker is hidden, and onPicked forwards the calendar's year,
 * 0-based month and day, together with the tag given to onShowMenu.
 */
package com.quadalix.menu;

import android.app.Activity;

import java.util.Calendar;

/** Picks a date; reports year, 0-based month and day. */
public class DatePickerMenu extends PickerMenu {

	public interface OnDateTimeListener {
		void onDate(String tag, int year, int month, int day);
	}

	private OnDateTimeListener mListener;

	public DatePickerMenu(Activity activity, OnDateTimeListener listener) {
		super(activity, false);
		mListener = listener;
	}

	@Override
	protected void onPicked(String tag, Calendar c) {
		mListener.onDate(tag, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
