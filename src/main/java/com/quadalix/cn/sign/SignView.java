/*
 * Binds one day's sign-in and sign-out widgets inside a given LinearLayout and fills them from a
 * SignItem. The constructor looks up every widget and attaches one SignViewListener to the sign
 * images, sign texts and location texts. That listener passes each click, with the tag given at
 * construction, to the caller's OnSignClickListener. Callers then use onSetTodayData,
 * onSetAfterData or onSetBeforeData to lay out both halves for today, a later day or an earlier
 * day. Those methods use the shared DateLogic for time text and WorkDayConfig for workday and
 * status decisions, while the onShow methods change single widgets.
 */
package com.quadalix.cn.sign;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daxian.riguankong.R;

import org.team.logic.DateLogic;

public class SignView {

	public static final String one = "one";
	public static final String two = "two";
	public static final String three = "three";
	
	/**
	 * The single click handler shared by the six clickable widgets; it is created in initView
	 * before any widget gets it.
	 */
	private SignViewListener listener;
	private LinearLayout sign_layout;
	/**
	 * The host activity supplies resources for colors, the context for DateLogic and
	 * WorkDayConfig, and displayImage for the sign photos.
	 */
	private SignCalendarActivity mSign;
	private OnSignClickListener mListener;
	/**
	 * Passed back with every click, so one OnSignClickListener can serve several SignView
	 * instances and tell them apart.
	 */
	private String tag;
	
	private TextView sign_in_text;
	private TextView sign_in_location_text;
	private TextView sign_in_time_text;
	private TextView sign_in_systime_text;
	private TextView sign_in_warn_text;
	private TextView sign_in_status_text;
	private ImageView sign_in_image;
	private TextView sign_out_text;
	private TextView sign_out_location_text;
	private TextView sign_out_time_text;
	private TextView sign_out_systime_text;
	private TextView sign_out_warn_text;
	private TextView sign_out_status_text;
	private ImageView sign_out_image;
	
	private DateLogic mDateLogic;

	private WorkDayConfig mConfig;

	/**
	 * Receives the clicked widget and this view's tag for each click on the sign images, sign
	 * texts or location texts.
	 */
	interface OnSignClickListener{
		void onSignClick(View view, String tag);
	}
	
	class SignViewListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// mListener is read at click time, so the callback given to the constructor is the one
			// every click reaches.
			mListener.onSignClick(v, tag);
		}
	}
	
	public SignView(SignCalendarActivity sign, LinearLayout layout,
			OnSignClickListener listener, String tag){
		// The fields must be stored before initView, because initView reads sign_layout and mSign.
		this.mSign = sign;
		this.sign_layout = layout;
		this.mListener = listener;
		this.tag = tag;
		initView();
	}
	
	
	/**
	 * Each id is looked up in sign_layout and cast to the shown type; findViewById returns null
	 * for an id absent from that layout, and the setOnClickListener calls below would then throw.
	 */
	private void initView() {
		
		sign_in_text = (TextView)sign_layout.findViewById(R.id.sign_in_text);
		sign_in_location_text = (TextView)sign_layout.findViewById(R.id.sign_in_location_text);
		sign_in_time_text = (TextView)sign_layout.findViewById(R.id.sign_in_time_text);
		sign_in_systime_text = (TextView)sign_layout.findViewById(R.id.sign_in_systime_text);
		sign_in_warn_text = (TextView)sign_layout.findViewById(R.id.sign_in_warn_text);
		sign_in_status_text = (TextView)sign_layout.findViewById(R.id.sign_in_status_text);
		sign_in_image = (ImageView)sign_layout.findViewById(R.id.sign_in_image);
		sign_out_text = (TextView)sign_layout.findViewById(R.id.sign_out_text);
		sign_out_location_text = (TextView)sign_layout.findViewById(R.id.sign_out_location_text);
		sign_out_time_text = (TextView)sign_layout.findViewById(R.id.sign_out_time_text);
		sign_out_systime_text = (TextView)sign_layout.findViewById(R.id.sign_out_systime_text);
		sign_out_warn_text = (TextView)sign_layout.findViewById(R.id.sign_out_warn_text);
		sign_out_status_text = (TextView)sign_layout.findViewById(R.id.sign_out_status_text);
		sign_out_image = (ImageView)sign_layout.findViewById(R.id.sign_out_image);
		listener = new SignViewListener();
		
		
		sign_in_image.setOnClickListener(listener);
		sign_in_text.setOnClickListener(listener);
		sign_in_location_text.setOnClickListener(listener);
		sign_out_image.setOnClickListener(listener);
		sign_out_text.setOnClickListener(listener);
		sign_out_location_text.setOnClickListener(listener);
		
		// Both helpers take the activity as context; WorkDayConfig comes from getIntence rather
		// than a constructor.
		mDateLogic = new DateLogic(mSign);
		mConfig = WorkDayConfig.getIntence(mSign);
	}

	protected void onShowSignInTime(String time) {
		sign_in_time_text.setText(time);
	}
	
	/**
	 * A color of 0 skips the resource lookup and sets the color int 0, which is fully transparent,
	 * so the text stays but cannot be seen. Any other value is resolved as a color resource id.
	 */
	protected void onShowSignInStatus(String time, int color) {
		sign_in_status_text.setText(time);
		sign_in_status_text.setTextColor(color!=0?mSign.getResources().getColor(color):0);
	}

	/**
	 * visible is passed straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	protected void onShowSignInLocation(String address, int visible) {
		sign_in_location_text.setText(address);
		sign_in_location_text.setVisibility(visible);
	}
	
	protected void onShowSignInVisibility(int visible) {
		sign_in_text.setVisibility(visible);
	}
	
	protected void onShowSignOutTime(String time) {
		sign_out_time_text.setText(time);
	}
	
	/**
	 * Same color rule as onShowSignInStatus: 0 gives transparent text, anything else is a color
	 * resource id.
	 */
	protected void onShowSignOutStatus(String time, int color) {
		sign_out_status_text.setText(time);
		sign_out_status_text.setTextColor(color!=0?mSign.getResources().getColor(color):0);
	}
	
	protected void onShowSignOutLocation(String address, int visible) {
		sign_out_location_text.setText(address);
		sign_out_location_text.setVisibility(visible);
	}

	protected void onShowSignOutVisibility(int visible) {
		sign_out_text.setVisibility(visible);
	}
	
	/**设置当天考勤信息
	 * @param flag	签退签到是否合理显示
	 */
	protected void onSetTodayData(SignItem item, boolean flag) {
		
		// The workday decision for the whole day comes from the scheduled sign-in time, and it
		// also governs the sign-out half.
		boolean workday = mConfig.isWorkDay(item.getSystem_in_time());
		// A sign-in time above 0 counts as a recorded sign-in. Sign-out is only read inside this
		// branch, so today a sign-out without a sign-in is shown as missing.
		if (item.getSign_in_time() > 0) {
			
			sign_in_text.setVisibility(View.GONE);
			sign_in_status_text.setVisibility(View.VISIBLE);
			
			sign_in_location_text.setText(item.getSign_in_addr());
			sign_in_location_text.setVisibility(View.VISIBLE);
			sign_in_systime_text.setVisibility(View.GONE);
			// A range of 0 hides the warning; any other value shows it.
			if (item.getSign_in_range() == 0) {
				sign_in_warn_text.setVisibility(View.GONE);
			} else {
				sign_in_warn_text.setVisibility(View.VISIBLE);
			}
			
			// Times are in seconds. The long literal keeps the multiplication in long arithmetic,
			// so 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond int range.
			sign_in_time_text.setText(mDateLogic.getHour_Minute(item.getSign_in_time() * 1000L));
			String url = item.getSign_in_urls().getSmall_pic_url();
			// The third argument joins the URL with the sign time, so the same URL at different
			// times gives different values.
			mSign.displayImage(url, sign_in_image, url + item.getSign_in_time());
			if (workday) {
				// On a workday, WorkDayConfig compares the actual sign-in with the scheduled time
				// and the late allowance, and returns both the label and its color resource.
				WorkDayConfig.Status status = mConfig.getSignInStatus(item.getSign_in_time(), item.getSystem_in_time(), item.getLate_time());
				sign_in_status_text.setText(status.status);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(status.color));
			} else {
				sign_in_status_text.setText(R.string.sign_not_workday);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
			
			if (item.getSign_out_time() > 0) {
				sign_out_text.setVisibility(View.GONE);
				sign_out_status_text.setVisibility(View.VISIBLE);
				
				sign_out_location_text.setText(item.getSign_out_addr());
				sign_out_location_text.setVisibility(View.VISIBLE);
				sign_out_systime_text.setVisibility(View.GONE);
				if (item.getSign_out_range() == 0) {
					sign_out_warn_text.setVisibility(View.GONE);
				} else {
					sign_out_warn_text.setVisibility(View.VISIBLE);
				}
				
				sign_out_time_text.setText(mDateLogic.getHour_Minute(item.getSign_out_time() * 1000L));
				url = item.getSign_out_urls().getSmall_pic_url();
				mSign.displayImage(url, sign_out_image, url + item.getSign_out_time());
				if (workday) {
					// The sign-out status is derived the same way, from the scheduled off-work
					// time and the leave allowance.
					WorkDayConfig.Status status = mConfig.getSignOutStatus(item.getSign_out_time(), item.getSystem_out_time(), item.getLeave_time());
					sign_out_status_text.setText(status.status);
					sign_out_status_text.setTextColor(mSign.getResources().getColor(status.color));
				} else {
					sign_out_status_text.setText(R.string.sign_not_workday);
					sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
				}
				
			} else {
				// No sign-out yet. If flag is true, the status label replaces the sign-out text;
				// if false, the sign-out text shows and the status is hidden.
				sign_out_warn_text.setVisibility(View.GONE);
				if (flag) {
					sign_out_text.setVisibility(View.GONE);
					sign_out_status_text.setVisibility(View.VISIBLE);
				} else {
					sign_out_text.setVisibility(View.VISIBLE);
					sign_out_status_text.setVisibility(View.GONE);
				}
				sign_out_location_text.setVisibility(View.GONE); 
				sign_out_systime_text.setVisibility(View.VISIBLE);
				// Shows the scheduled off-work time as HH:mm after the label, e.g. 1,500,000,000 s
				// formats to that instant's hour and minute.
				sign_out_systime_text.setText("下班:"+ mDateLogic.getDate(item.getSystem_out_time() * 1000L, "HH:mm"));
				sign_out_time_text.setText("");
				// An empty URL is passed when there is no record, with the scheduled time as the
				// third argument.
				mSign.displayImage("", sign_out_image, item.getSystem_out_time()+"");
				if (workday) {
					// On a workday a missing sign-out shows the exception string in the error
					// color, even later the same day.
					sign_out_status_text.setText(R.string.sign_exception);
					sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
				} else {
					sign_out_status_text.setText(R.string.sign_not_workday);
					sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
				}
			}
			
		} else {
			// No sign-in. Both halves show scheduled times and, on a workday, the exception
			// status, and any sign-out values in item are ignored.
			sign_in_warn_text.setVisibility(View.GONE);
			sign_in_location_text.setVisibility(View.GONE); 
			sign_in_systime_text.setVisibility(View.VISIBLE);
			sign_in_systime_text.setText("上班:" + mDateLogic.getDate(item.getSystem_in_time() * 1000L, "HH:mm"));
			sign_in_time_text.setText("");
			mSign.displayImage("", sign_in_image, item.getSystem_in_time() + "");
			if (workday) {
				sign_in_status_text.setText(R.string.sign_exception);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
			} else {
				sign_in_status_text.setText(R.string.sign_not_workday);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
			
			sign_out_location_text.setVisibility(View.GONE);
			sign_out_warn_text.setVisibility(View.GONE);
			sign_out_systime_text.setVisibility(View.VISIBLE);
			sign_out_systime_text.setText("下班:" + mDateLogic.getDate(item.getSystem_out_time() * 1000L, "HH:mm"));
			sign_out_time_text.setText("");
			mSign.displayImage("", sign_out_image, item.getSystem_out_time() + "");
			if (workday) {
				sign_out_status_text.setText(R.string.sign_exception);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
			} else {
				sign_out_status_text.setText(R.string.sign_not_workday);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
			
			
			// flag chooses for both halves at once whether the status labels or the sign texts are
			// visible.
			if (flag) {
				sign_in_text.setVisibility(View.GONE);
				sign_out_text.setVisibility(View.GONE);
				sign_in_status_text.setVisibility(View.VISIBLE);
				sign_out_status_text.setVisibility(View.VISIBLE);
			} else {
				sign_in_text.setVisibility(View.VISIBLE);
				sign_out_text.setVisibility(View.VISIBLE);
				sign_in_status_text.setVisibility(View.GONE);
				sign_out_status_text.setVisibility(View.GONE);
			}
		}

	}
	
	/**设置在今天之后日期显示
	 */
	protected void onSetAfterData(SignItem item) {
			
		// For a later day both sign texts are hidden and both status labels shown whatever the
		// item holds. Recorded sign times are never read, only the scheduled ones.
		sign_in_text.setVisibility(View.GONE);
		sign_in_warn_text.setVisibility(View.GONE);
		sign_in_status_text.setVisibility(View.VISIBLE);
		
		boolean workday = mConfig.isWorkDay(item.getSystem_in_time());
		sign_in_location_text.setVisibility(View.GONE); 
		sign_in_systime_text.setVisibility(View.VISIBLE);
		sign_in_systime_text.setText("上班:" + mDateLogic.getDate(item.getSystem_in_time() * 1000L, "HH:mm"));
		sign_in_time_text.setText("");
		mSign.displayImage("", sign_in_image, item.getSystem_in_time() + "");
		// A future workday shows sign_not_text in the error color, not the exception string used
		// for past or current gaps.
		if (workday) {
			sign_in_status_text.setText(R.string.sign_not_text);
			sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
		} else {
			sign_in_status_text.setText(R.string.sign_not_workday);
			sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
		}
			
			
		// The sign-out half mirrors the sign-in half, with the scheduled off-work time.
		sign_out_warn_text.setVisibility(View.GONE);
		sign_out_text.setVisibility(View.GONE);
		sign_out_status_text.setVisibility(View.VISIBLE);
		
		sign_out_location_text.setVisibility(View.GONE); 
		sign_out_systime_text.setVisibility(View.VISIBLE);
		sign_out_systime_text.setText("下班:" + mDateLogic.getDate(item.getSystem_out_time() * 1000L, "HH:mm"));
		sign_out_time_text.setText("");
		mSign.displayImage("", sign_out_image, item.getSystem_out_time() + "");
		if (workday) {
			sign_out_status_text.setText(R.string.sign_not_text);
			sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
		} else {
			sign_out_status_text.setText(R.string.sign_not_workday);
			sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
		}
			
	}


	/**设置在今天之前日期显示
	 */
	protected void onSetBeforeData(SignItem item) {
			
		// For an earlier day the sign text is hidden unconditionally, as there is no flag to
		// choose.
		sign_in_text.setVisibility(View.GONE);
		sign_in_status_text.setVisibility(View.VISIBLE);
		
		boolean workday = mConfig.isWorkDay(item.getSystem_in_time());
		// The sign-in half is laid out the same way as the signed-in case of onSetTodayData:
		// recorded address, range warning, photo and computed status.
		if (item.getSign_in_time() > 0) {
			sign_in_location_text.setText(item.getSign_in_addr());
			sign_in_location_text.setVisibility(View.VISIBLE);
			sign_in_systime_text.setVisibility(View.GONE);
			if (item.getSign_in_range() == 0) {
				sign_in_warn_text.setVisibility(View.GONE);
			} else {
				sign_in_warn_text.setVisibility(View.VISIBLE);
			}
			sign_in_time_text.setText(mDateLogic.getHour_Minute(item.getSign_in_time() * 1000L));
			String url = item.getSign_in_urls().getSmall_pic_url();
			mSign.displayImage(url, sign_in_image, url + item.getSign_in_time());
			if (workday) {
				WorkDayConfig.Status status = mConfig.getSignInStatus(item.getSign_in_time(), item.getSystem_in_time(), item.getLate_time());
				sign_in_status_text.setText(status.status);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(status.color));
			} else {
				sign_in_status_text.setText(R.string.sign_not_workday);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
				
		} else {
			// No sign-in on a past day shows the scheduled time and, on a workday, the exception
			// status.
			sign_in_warn_text.setVisibility(View.GONE);
			sign_in_location_text.setVisibility(View.GONE); 
			sign_in_systime_text.setVisibility(View.VISIBLE);
			sign_in_systime_text.setText("上班:" + mDateLogic.getDate(item.getSystem_in_time() * 1000L, "HH:mm"));
			sign_in_time_text.setText("");
			mSign.displayImage("", sign_in_image, item.getSystem_in_time() + "");
			if (workday) {
				sign_in_status_text.setText(R.string.sign_exception);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
			} else {
				sign_in_status_text.setText(R.string.sign_not_workday);
				sign_in_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
		}
			
			
		// Unlike onSetTodayData, sign-out is checked here whether or not a sign-in exists, so a
		// day with only a sign-out still shows it.
		sign_out_text.setVisibility(View.GONE);
		sign_out_status_text.setVisibility(View.VISIBLE);
		if (item.getSign_out_time() > 0) {
			
			sign_out_location_text.setText(item.getSign_out_addr());
			sign_out_location_text.setVisibility(View.VISIBLE);
			sign_out_systime_text.setVisibility(View.GONE);
			if (item.getSign_out_range() == 0) {
				sign_out_warn_text.setVisibility(View.GONE);
			} else {
				sign_out_warn_text.setVisibility(View.VISIBLE);
			}
			sign_out_time_text.setText(mDateLogic.getHour_Minute(item.getSign_out_time() * 1000L));
			String url = item.getSign_out_urls().getSmall_pic_url();
			mSign.displayImage(url, sign_out_image, url + item.getSign_out_time());
			if (workday) {
				// Same status source as today: actual sign-out versus scheduled off-work time and
				// the leave allowance.
				WorkDayConfig.Status status = mConfig.getSignOutStatus(item.getSign_out_time(), item.getSystem_out_time(), item.getLeave_time());
				sign_out_status_text.setText(status.status);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(status.color));
			} else {
				sign_out_status_text.setText(R.string.sign_not_workday);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
				
		} else {
				
			// No sign-out on a past day shows the scheduled off-work time and an empty actual
			// time, plus the exception status on a workday.
			sign_out_warn_text.setVisibility(View.GONE); 
			sign_out_location_text.setVisibility(View.GONE); 
			sign_out_systime_text.setVisibility(View.VISIBLE);
			sign_out_systime_text.setText("下班:" + mDateLogic.getDate(item.getSystem_out_time() * 1000L, "HH:mm"));
			sign_out_time_text.setText("");
			mSign.displayImage("", sign_out_image, item.getSystem_out_time() + "");
			if (workday) {
				sign_out_status_text.setText(R.string.sign_exception);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_error));
			} else {
				sign_out_status_text.setText(R.string.sign_not_workday);
				sign_out_status_text.setTextColor(mSign.getResources().getColor(R.color.sign_check_notwork));
			}
		}

	}

}
