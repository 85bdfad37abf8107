/*
 * Shows a bottom popup for picking a year, month and day with plus and minus buttons, and reports
 * the chosen date with a caller-supplied tag to an OnDateListener. The constructor inflates the
 * layout and wires one JobDateListener to every control. It then builds the PopupWindow and seeds
 * the date from the application's system time. Holding a plus or minus button starts a repeating
 * TimerTask that calls setTime off the UI thread. Each change then goes through onShowDate, which
 * posts to the UI thread to recompute the month length, clamp the day and redraw. The activity
 * window is dimmed while the popup shows and restored on dismiss.
 */
package com.quadalix.cn.job;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.daxian.riguankong.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.team.data.TeamApplication;

public class JobDateMenu {

	private PopupWindow popupWindow;
	private TextView date_year_text, date_month_text, date_day_text;

	private Activity mActivity;
	private View mView;

	/**
	 * Month is 1-based (1 to 12); MaxDay is the length of the shown month and is only set once
	 * onShowDate's posted runnable has run.
	 */
	private int Year, Month, Day, MaxDay;

	/**
	 * Year wraps between these bounds in setTime: adding at 2100 gives 1970 and subtracting at
	 * 1970 gives 2100.
	 */
	private final int MaxYear = 2100, MinYear = 1970, MaxMonth = 12;

	private OnDateListener mListener;

	private Timer mTimer;
	/**
	 * Non-null only while a plus or minus button is held; onTouch checks it so a second repeating
	 * task is never started.
	 */
	private TimerTask task;

	/**
	 * Opaque value given to onShowMenu and passed back unchanged in onDate, so one menu can serve
	 * several callers.
	 */
	private String tag;

	public JobDateMenu(Activity mActivity, OnDateListener mListener) {
		this.mActivity = mActivity;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		mTimer = new Timer();
		mView = View.inflate(mActivity, R.layout.menu_job_date, null);
		JobDateListener listener = new JobDateListener();
		mView.findViewById(R.id.all_date_text).setOnClickListener(listener);
		mView.findViewById(R.id.menu_cancel_text).setOnClickListener(listener);
		mView.findViewById(R.id.menu_ok_text).setOnClickListener(listener);
		mView.findViewById(R.id.date_year_add_image)
				.setOnTouchListener(listener);
		mView.findViewById(R.id.date_year_reduce_image).setOnTouchListener(
				listener);
		mView.findViewById(R.id.date_month_add_image).setOnTouchListener(
				listener);
		mView.findViewById(R.id.date_month_reduce_image).setOnTouchListener(
				listener);
		mView.findViewById(R.id.date_day_add_image).setOnTouchListener(
				listener);
		mView.findViewById(R.id.date_day_reduce_image).setOnTouchListener(
				listener);
		mView.findViewById(R.id.data_layout).setOnTouchListener(listener);
		mView.setOnClickListener(listener);
		date_year_text = (TextView) mView.findViewById(R.id.date_year_text);
		date_month_text = (TextView) mView.findViewById(R.id.date_month_text);
		date_day_text = (TextView) mView.findViewById(R.id.date_day_text);
		initMenu();
		// Set after initMenu because popupWindow is only created there.
		popupWindow.setOnDismissListener(listener);
		TeamApplication mApp = (TeamApplication) mActivity.getApplication();
		setDate(mApp.getSystermTime());
	}

	private void initMenu() {
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup; colour 0 keeps it
		// transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setContentView(mView);
	}

	private void setDate(long time) {
		Calendar calendar = Calendar.getInstance();
		// The argument is in seconds; multiplying by 1000 gives the milliseconds Calendar expects,
		// and Calendar months are 0-based, hence the +1 below.
		calendar.setTimeInMillis(time * 1000);
		Year = calendar.get(Calendar.YEAR);
		Month = calendar.get(Calendar.MONTH) + 1;
		Day = calendar.get(Calendar.DAY_OF_MONTH);
		onShowDate();
	}

	private void setAlpha(float alpha) {
		LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	private void showMenu(long time) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			// Zero means keep the date already held, that is the last one shown or the system time
			// set at construction.
			if (time != 0) {
				setDate(time);
			}
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
			// Dims the activity behind the popup; onDismiss restores full opacity.
			setAlpha(0.5f);
		}
	}

	public void onShowMenu(String tag) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			this.tag = tag;
			showMenu(0);
		}
	}

	public void onShowMenu(String tag, long time) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			this.tag = tag;
			showMenu(time);
		}
	}

	public void dismissMenu() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Runs on the Timer thread via MyTask; each case steps one field and wraps at its bounds, e.g.
	 * Month 12 plus gives 1 and Day 1 minus gives MaxDay.
	 */
	private void setTime(View v) {
		switch (v.getId()) {
		case R.id.date_year_add_image:
			if (Year < MaxYear) {
				Year++;
			} else {
				Year = MinYear;
			}
			break;

		case R.id.date_year_reduce_image:
			if (Year > MinYear) {
				Year--;
			} else {
				Year = MaxYear;
			}
			break;
		case R.id.date_month_add_image:
			if (Month < MaxMonth) {
				Month++;
			} else {
				Month = 1;
			}
			break;
		case R.id.date_month_reduce_image:
			if (Month > 1) {
				Month--;
			} else {
				Month = MaxMonth;
			}
			break;
		case R.id.date_day_add_image:
			if (Day < MaxDay) {
				Day++;
			} else {
				Day = 1;
			}
			break;
		case R.id.date_day_reduce_image:
			if (Day > 1) {
				Day--;
			} else {
				Day = MaxDay;
			}
			break;
		default:
			break;
		}
		onShowDate();
	}

	private void onShowDate() {
		// Posted to the UI thread because setTime calls this from the Timer thread, and the
		// TextViews may only be changed from the UI thread.
		date_year_text.post(new Runnable() {

			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				// day 0 of the following month is the last day of the shown month
				calendar.set(Year, Month, 0);
				// Example: Year 2024, Month 2 sets March 0, which is 29 February, so MaxDay is 29
				// and a Day of 31 is clamped to 29 below.
				MaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (Day > MaxDay) {
					Day = MaxDay;
				}
				date_year_text.setText(Year + "年");
				// Month and day are zero-padded to two digits, e.g. 3 becomes 03.
				date_month_text.setText((Month >= 10 ? "" + Month : "0" + Month) + "月");
				date_day_text.setText((Day >= 10 ? "" + Day : "0" + Day) + "日");
			}
		});
	}

	class JobDateListener implements OnClickListener, OnTouchListener,
			OnDismissListener {

		@Override
		public void onDismiss() {
			setAlpha(1f);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v.getId() != R.id.data_layout) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (task == null) {
						task = new MyTask(v);
						// First step after 1 ms, then every 100 ms until ACTION_UP or
						// ACTION_CANCEL cancels it, so a held button keeps stepping.
						mTimer.schedule(task, 1, 100);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					if (task != null) {
						task.cancel();
						task = null;
					}
				}
			}

			// Always consumes the event, so the buttons and data_layout never pass touches up to
			// the root view's click listener, which dismisses the menu.
			return true;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_date_text:
				dismissMenu();
				// Reports 0 for year, month and day instead of the shown date.
				mListener.onDate(tag, 0, 0, 0);
				break;
			case R.id.menu_cancel_text:
				dismissMenu();
				break;
			case R.id.menu_ok_text:
				dismissMenu();
				mListener.onDate(tag, Year, Month, Day);
				break;
			// Any other clicked view, such as the root view around the controls, just closes the
			// menu.
			default:
				dismissMenu();
				break;
			}
		}
	}

	class MyTask extends TimerTask {
		View v;

		public MyTask(View v) {
			super();
			this.v = v;
		}

		@Override
		public void run() {
			setTime(v);
		}
	}

	public interface OnDateListener {
		public void onDate(String tag, int year, int month, int day);
	}

}
