/*
 * Keeps per-year work-day rules parsed from the team data reply, and answers whether a moment
 * falls on a work day and how a sign time rates against a configured time. onRevTeamData builds a
 * fresh year map and swaps it in only when the whole list parsed, so readers see either the old
 * set or the complete new one. The instance is a process-wide singleton from getIntence, whose
 * Context argument is not kept. Status pairs a text and a color resource for the caller to show.
 */
package com.quadalix.cn.sign;

import android.content.Context;

import com.daxian.riguankong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.TextLogic;

/**
 * Work-day configs per year, from the "work_day_config" list of the team data (1007). A year
 * without a config has no sign pairs and no locations, and works Monday to Friday.
 */
public class WorkDayConfig {

	private static WorkDayConfig mConfig;

	/**
	 * Keyed by year and replaced as a whole by onRevTeamData.
	 */
	private HashMap<Integer, ConfigItem> mConfigMap = new HashMap<Integer, ConfigItem>();

	public static class Status {
		/** string resource id */
		public int status;
		/** color resource id */
		public int color;

		public Status(int status, int color) {
			this.status = status;
			this.color = color;
		}
	}

	/**
	 * Creates the singleton on first use; synchronized so two first calls on different threads
	 * cannot create two instances.
	 */
	public static synchronized WorkDayConfig getIntence(Context mContext) {
		if (mConfig == null) {
			mConfig = new WorkDayConfig();
		}
		return mConfig;
	}

	/**
	 * Replaces all years. A reply without "work_day_config" or that does not parse keeps the old
	 * configs.
	 */
	public void onRevTeamData(String json) {
		try {
			JSONArray array = new JSONObject(json).optJSONArray("work_day_config");
			if (array == null) {
				return;
			}
			// Filled into a local map first: an exception on any entry leaves mConfigMap as it
			// was, for every year.
			HashMap<Integer, ConfigItem> map = new HashMap<Integer, ConfigItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ConfigItem config = new ConfigItem();
				JSONArray list = obj.optJSONArray("sign_list");
				for (int j = 0; list != null && j < list.length(); j++) {
					JSONObject o = list.getJSONObject(j);
					SignConfigItem item = new SignConfigItem();
					// config_id, system_in_time, system_out_time, longitude, latitude and year are
					// required: a missing one throws and drops the whole reply, while the other
					// keys fall back to defaults.
					item.setConfig_id(o.getInt("config_id"));
					item.setCheck_sort(o.optInt("check_sort", j + 1));
					item.setSystem_in_time(o.getLong("system_in_time"));
					item.setSystem_out_time(o.getLong("system_out_time"));
					item.setLate_length(o.optLong("late_length", 0));
					item.setLeave_length(o.optLong("leave_length", 0));
					config.addSignConfigItem(item);
				}
				list = obj.optJSONArray("location_list");
				for (int j = 0; list != null && j < list.length(); j++) {
					JSONObject o = list.getJSONObject(j);
					LotItem item = new LotItem();
					item.setLocation(TextLogic.getIntent().deCodeUrl(o.optString("location", "")));
					item.setLongitude(o.getDouble("longitude"));
					item.setLatitude(o.getDouble("latitude"));
					item.setEffective(o.optInt("effective", 0));
					config.addLocationItem(item);
				}
				list = obj.optJSONArray("week_days");
				if (list != null) {
					// A week_days array replaces the ConfigItem's default week rather than adding
					// to it; without the key the default stays.
					config.mWeekDays.clear();
					for (int j = 0; j < list.length(); j++) {
						config.mWeekDays.add(list.getInt(j));
					}
				}
				list = obj.optJSONArray("holidays");
				for (int j = 0; list != null && j < list.length(); j++) {
					config.mHolidays.add(list.getString(j));
				}
				list = obj.optJSONArray("work_days");
				for (int j = 0; list != null && j < list.length(); j++) {
					config.mWorkDays.add(list.getString(j));
				}
				// A repeated year overwrites the earlier entry, so the last one in the list wins.
				map.put(obj.getInt("year"), config);
			}
			mConfigMap = map;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Never null: a year without a config gives an empty one. */
	public ConfigItem getConfigMap(int year) {
		ConfigItem item = mConfigMap.get(year);
		// The empty ConfigItem is new on each call, so changes made to it are not kept.
		return item != null ? item : new ConfigItem();
	}

	/** time in seconds. */
	public boolean isWorkDay(long time) {
		Calendar calendar = Calendar.getInstance();
		// time is in seconds and is scaled to milliseconds; Calendar's default time zone decides
		// which local day it falls on.
		calendar.setTimeInMillis(time * 1000L);
		// ConfigItem.isWorkDay receives the date as yyyy-MM-dd, the form it is given for matching
		// against the holiday and work-day strings.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
		// Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Sunday (1) gives
		// (1+5)%7+1=7, Monday (2) gives 7%7+1=1, Saturday (7) gives 12%7+1=6.
		int week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		return getConfigMap(calendar.get(Calendar.YEAR)).isWorkDay(date, week);
	}

	/** On time up to system_time, late up to system_time + late_time, then exception. */
	public Status getSignInStatus(long sign_time, long system_time, long late_time) {
		// Both limits are inclusive: with system_time 32400 and late_time 600, a sign at 32400 is
		// normal, at 33000 late and at 33001 an exception.
		if (sign_time <= system_time) {
			return new Status(R.string.sign_status_normal, R.color.sign_check_normal);
		} else if (sign_time <= system_time + late_time) {
			return new Status(R.string.sign_status_late, R.color.sign_check_late);
		}
		return new Status(R.string.sign_exception, R.color.sign_check_error);
	}

	/** On time from system_time, leaving early from system_time - leave_time, before that exception. */
	public Status getSignOutStatus(long sign_time, long system_time, long leave_time) {
		// Mirror of sign in: with system_time 64800 and leave_time 1800, 64800 or later is normal,
		// 63000 to 64799 is leaving early, and before 63000 is an exception; leaving early shares
		// the late color.
		if (sign_time >= system_time) {
			return new Status(R.string.sign_status_normal, R.color.sign_check_normal);
		} else if (sign_time >= system_time - leave_time) {
			return new Status(R.string.sign_status_leave, R.color.sign_check_late);
		}
		return new Status(R.string.sign_exception, R.color.sign_check_error);
	}
}
