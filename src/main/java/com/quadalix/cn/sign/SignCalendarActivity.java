/*
 * On open it takes the app's system time as today, builds a 7-column grid through DayAdapter, and
 * asks for the month's signs through the TCP manager. SignReceiver takes the answering broadcast,
 * keeps it only if it matches the shown year and month, and redraws the chosen day. onShowDay
 * merges those records with the year's sign config into at most three SignViews. Taps on a
 * SignView come back through onSignClick, which opens SignClockActivity, and a 1020 result
 * triggers a fresh month request. The receiver is registered in onCreate and must be unregistered
 * in onDestroy.
 */
package com.quadalix.cn.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.imageloader.DisplayImageOptions;
import com.daxian.riguankong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

/**
 * Month view of the user's signs. The records of the shown month come from 522; the chosen day
 * shows one SignView per sign pair of the year's config (tags one/two/three by check_sort order).
 */
public class SignCalendarActivity extends MyActivity implements SignView.OnSignClickListener {

	/**
	 * Column headers start on Sunday, matching Calendar.DAY_OF_WEEK minus 1 in DayAdapter.
	 */
	private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * At most three sign pairs are shown per day, and a row's position picks its tag.
	 */
	private static final String[] TAGS = {SignView.one, SignView.two, SignView.three};

	private TeamApplication mApp;
	private SignJsonManager mJsonManager;
	private SignReceiver mReceiver;
	private DisplayImageOptions mOptions;

	private TextView month_text;
	private LinearLayout sign_layout;
	private DayAdapter mAdapter;

	/** month is 0-based */
	private int mYear, mMonth, mDay;
	/**
	 * The start of today in seconds, local time, compared with getDayStart results.
	 */
	private long mToday;
	/**
	 * All records of the shown month as last received; SignReceiver replaces the whole list.
	 */
	private ArrayList<SignItem> mMonthList = new ArrayList<SignItem>();
	/**
	 * The chosen day's rows in display order; index i always matches TAGS[i].
	 */
	private ArrayList<SignItem> mShowList = new ArrayList<SignItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_calendar);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new SignJsonManager(mApp);
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic_down_default)
				.showImageOnFail(R.drawable.pic_down_default).showImageForEmptyUri(R.drawable.location_sign_logo)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Calendar calendar = Calendar.getInstance();
		// The system time is in seconds.
		calendar.setTimeInMillis(mApp.getSystermTime() * 1000L);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mToday = getDayStart(mDay);

		month_text = (TextView) findViewById(R.id.month_text);
		sign_layout = (LinearLayout) findViewById(R.id.sign_layout);
		GridView day_grid = (GridView) findViewById(R.id.day_grid);
		mAdapter = new DayAdapter();
		day_grid.setAdapter(mAdapter);
		day_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on week-name cells and blanks give 0 and are ignored.
				int day = mAdapter.getDay(position);
				if (day > 0) {
					mDay = day;
					mAdapter.notifyDataSetChanged();
					onShowDay();
				}
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.prev_text:
					onChangeMonth(-1);
					break;
				case R.id.next_text:
					onChangeMonth(1);
					break;
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.prev_text).setOnClickListener(listener);
		findViewById(R.id.next_text).setOnClickListener(listener);

		mReceiver = new SignReceiver();
		// Registered before onShowMonth sends the first request, so its reply is not missed.
		registerReceiver(mReceiver, new IntentFilter("org.team.data.JsonClient.Action"));
		onShowMonth();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with code 1020 asks for the shown month again, and the receiver then redraws
		// the day.
		if (resultCode == 1020) {
			mApp.getTcpManager().onAddSendData(false, mJsonManager.getMonthSignedJson(mYear, mMonth + 1));
		}
	}

	private long getDayStart(int day) {
		Calendar calendar = Calendar.getInstance();
		// clear sets the time to midnight with no milliseconds, so the same day always gives the
		// same value; the result is in seconds.
		calendar.clear();
		calendar.set(mYear, mMonth, day);
		return calendar.getTimeInMillis() / 1000;
	}

	private void onChangeMonth(int add) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar rolls an overflowing month into the next or previous year: month 11 plus 1
		// becomes month 0 of the next year.
		calendar.set(mYear, mMonth + add, 1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		// Day 1 is chosen in the new month, so a 31st never lands in a shorter month.
		mDay = 1;
		onShowMonth();
	}

	private void onShowMonth() {
		month_text.setText(mYear + "年" + (mMonth + 1) + "月");
		// The old month's records are dropped at once, so the day shows only config rows until the
		// reply arrives.
		mMonthList.clear();
		mAdapter.onSetMonth();
		onShowDay();
		// The month is sent 1-based, and isMonthJson is checked with the same 1-based value.
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getMonthSignedJson(mYear, mMonth + 1));
	}

	/** The chosen day's records, plus a record of the config for each sign pair not signed. */
	private void onShowDay() {
		long start = getDayStart(mDay);
		mShowList.clear();
		for (SignItem item : mMonthList) {
			// A record belongs to the day by its scheduled in time, within the half-open range
			// from start to start plus 86400.
			if (item.getSystem_in_time() >= start && item.getSystem_in_time() < start + 86400) {
				mShowList.add(item);
			}
		}
		ConfigItem config = WorkDayConfig.getIntence(this).getConfigMap(mYear);
		for (int i = 0; i < config.getSignConfigItemSize(); i++) {
			SignConfigItem configItem = config.getSignConfigItemItem(i);
			boolean found = false;
			for (SignItem item : mShowList) {
				// Pairs that already have a record are skipped; each other pair gets a placeholder
				// with no sign times, its config times added as second offsets to the day's start.
				found |= item.getConfig_id() == configItem.getConfig_id();
			}
			if (!found) {
				SignItem item = new SignItem();
				item.setConfig_id(configItem.getConfig_id());
				item.setCheck_sort(configItem.getCheck_sort());
				item.setSystem_in_time(start + configItem.getSystem_in_time());
				item.setSystem_out_time(start + configItem.getSystem_out_time());
				item.setLate_time(configItem.getLate_length());
				item.setLeave_time(configItem.getLeave_length());
				mShowList.add(item);
			}
		}
		Collections.sort(mShowList, new Comparator<SignItem>() {
			@Override
			public int compare(SignItem a, SignItem b) {
				return a.getCheck_sort() - b.getCheck_sort();
			}
		});
		// Rows past three are dropped, keeping the three lowest check_sort values.
		while (mShowList.size() > TAGS.length) {
			mShowList.remove(TAGS.length);
		}
		// The layout is rebuilt from scratch on every call.
		sign_layout.removeAllViews();
		long now = mApp.getSystermTime();
		for (int i = 0; i < mShowList.size(); i++) {
			SignItem item = mShowList.get(i);
			LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.include_sign_view, null);
			sign_layout.addView(layout);
			SignView view = new SignView(this, layout, this, TAGS[i]);
			// Today, past days and future days each get their own SignView mode.
			if (start == mToday) {
				// A pair is closed once the next pair of the day has begun.
				view.onSetTodayData(item, i + 1 < mShowList.size() && now >= mShowList.get(i + 1).getSystem_in_time());
			} else if (start < mToday) {
				view.onSetBeforeData(item);
			} else {
				view.onSetAfterData(item);
			}
		}
	}

	/** Only today's unsigned halves open the sign screen. */
	@Override
	public void onSignClick(View view, String tag) {
		if (getDayStart(mDay) != mToday) {
			return;
		}
		SignItem item = null;
		// The tag maps back to its row index; a tag past the shown rows leaves item null.
		for (int i = 0; i < mShowList.size(); i++) {
			if (TAGS[i].equals(tag)) {
				item = mShowList.get(i);
			}
		}
		if (item == null) {
			return;
		}
		int id = view.getId();
		// Any of the three sign-in views means signing in (1); every other view means signing out
		// (2).
		int signed_type = id == R.id.sign_in_image || id == R.id.sign_in_text || id == R.id.sign_in_location_text ? 1 : 2;
		// A half that is already signed does nothing.
		if (signed_type == 1 ? item.getSign_in_time() > 0 : item.getSign_out_time() > 0) {
			return;
		}
		// Signing out before signing in is refused with a toast.
		if (signed_type == 2 && item.getSign_in_time() <= 0) {
			TeamToast.getToast(this).showToast(R.string.sign_failure_not_in_prompt);
			return;
		}
		Intent intent = new Intent(this, SignClockActivity.class);
		intent.putExtra("signed_type", signed_type);
		intent.putExtra("sign_size", WorkDayConfig.getIntence(this).getConfigMap(mYear).getSignConfigItemSize());
		intent.putExtra("Config_id", item.getConfig_id());
		// Request code 1; onActivityResult looks only at the result code.
		startActivityForResult(intent, 1);
	}

	protected void displayImage(String url, ImageView view, String tag) {
		// Uses the activity's shared options: a placeholder while loading or on failure, and the
		// location logo for an empty url.
		new BitmapLogic().displayImage(view, url, tag, mOptions);
	}

	class SignReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("org.team.data.JsonClient.json");
			// Broadcasts of other types or for another month, such as a late reply after paging,
			// are ignored.
			if (intent.getIntExtra("org.team.data.JsonClient.type", 0) == 522
					&& mJsonManager.isMonthJson(json, mYear, mMonth + 1)) {
				ArrayList<SignItem> list = mJsonManager.onRevSignList(json);
				// A null parse keeps the current month list.
				if (list != null) {
					mMonthList = list;
					onShowDay();
				}
			}
		}
	}

	/** 7 week names, blanks before the 1st, then the days of the month. */
	class DayAdapter extends BaseAdapter {

		private int mFirst, mDays;

		void onSetMonth() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mYear, mMonth, 1);
			// Blank cells before day 1: a month starting on a Wednesday gives DAY_OF_WEEK 4, so 3
			// blanks.
			mFirst = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			// 28 to 31 days, following the shown year and month.
			mDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			notifyDataSetChanged();
		}

		int getDay(int position) {
			// Position 7 + mFirst is day 1: with mFirst 3, position 10 gives 1 and positions 7 to
			// 9 give 0.
			int day = position - 7 - mFirst + 1;
			return day > 0 && day <= mDays ? day : 0;
		}

		@Override
		public int getCount() {
			// The week row, then the blanks, then the days, with no trailing blanks.
			return 7 + mFirst + mDays;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text, background and colour are all set below, so a recycled cell carries nothing
			// over.
			TextView text = convertView != null ? (TextView) convertView : new TextView(SignCalendarActivity.this);
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 16, 0, 16);
			int day = getDay(position);
			text.setText(position < 7 ? WEEKS[position] : day > 0 ? day + "" : "");
			// Today is marked by text colour only; the chosen day's filled background and white
			// text win over it.
			boolean today = day > 0 && getDayStart(day) == mToday;
			text.setBackgroundColor(day > 0 && day == mDay ? getResources().getColor(R.color.item_line_129cff) : 0);
			text.setTextColor(day > 0 && day == mDay ? 0xFFFFFFFF
					: getResources().getColor(today ? R.color.text_129cff : R.color.text_989898));
			return text;
		}
	}
}
