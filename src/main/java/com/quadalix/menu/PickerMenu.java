/*
 * Base class for the date and date-time menus. The constructor builds a bottom popup holding both
 * pickers and shows the time picker only when asked. onShowMenu sets the pickers to a start time
 * and remembers the tag. OK builds a Calendar from the pickers and hands it, with that tag, to the
 * subclass's onPicked; Cancel only dismisses.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.daxian.riguankong.R;

import java.util.Calendar;

/** Bottom popup with a date picker (and a time picker when asked); OK reports the pick. */
abstract class PickerMenu {

	private Activity mActivity;
	private PopupWindow mWindow;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String mTag;

	PickerMenu(Activity activity, boolean showTime) {
		mActivity = activity;
		View view = View.inflate(activity, R.layout.ui_menu_date_time, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.ui_date_picker);
		mTimePicker = (TimePicker) view.findViewById(R.id.ui_time_picker);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.ui_menu_cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		view.findViewById(R.id.ui_menu_ok_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
				Calendar c = Calendar.getInstance();
				// Without the time picker the time is midnight. Seconds and milliseconds are
				// always 0, so a pick of 14:30 gives exactly 14:30:00.000 local time.
				c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
						showTime ? mTimePicker.getHour() : 0, showTime ? mTimePicker.getMinute() : 0, 0);
				c.set(Calendar.MILLISECOND, 0);
				onPicked(mTag, c);
			}
		});
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
	}

	protected abstract void onPicked(String tag, Calendar c);

	public void onShowMenu(String tag) {
		onShowMenu(tag, 0);
	}

	/** Opens on the given time in seconds (0: now). */
	public void onShowMenu(String tag, long seconds) {
		mTag = tag;
		Calendar c = Calendar.getInstance();
		// Takes seconds, not millis: 90 becomes 90000 ms. Zero or less keeps the current time.
		if (seconds > 0) {
			c.setTimeInMillis(seconds * 1000);
		}
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Set even when the picker is hidden; onPicked ignores it then.
		mTimePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setMinute(c.get(Calendar.MINUTE));
		// Shown at the bottom of the activity's window, whichever view opened the menu.
		mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismissMenu() {
		mWindow.dismiss();
	}
}
