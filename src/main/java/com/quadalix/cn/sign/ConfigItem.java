/*
 * Holds lists that are filled by add calls and read by index, plus three sets that isWorkDay
 * combines. Extra work days win over holidays, and holidays win over the week pattern. The sets
 * are protected, so subclasses and the package can fill them.
 */
package com.quadalix.cn.sign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The work-day config of one year: sign pairs, sign locations, work week days (1 Monday .. 7
 * Sunday), and dates ("yyyy-MM-dd") that are holidays or extra work days.
 */
public class ConfigItem {

	private ArrayList<SignConfigItem> mSignList = new ArrayList<SignConfigItem>();
	private ArrayList<LotItem> mLocationList = new ArrayList<LotItem>();
	protected HashSet<Integer> mWeekDays = new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5));
	protected HashSet<String> mHolidays = new HashSet<String>();
	protected HashSet<String> mWorkDays = new HashSet<String>();

	public int getSignConfigItemSize() {
		return mSignList.size();
	}

	/**
	 * index must be below getSignConfigItemSize.
	 */
	public SignConfigItem getSignConfigItemItem(int index) {
		return mSignList.get(index);
	}

	public void addSignConfigItem(SignConfigItem item) {
		mSignList.add(item);
	}

	public int getLocationSize() {
		return mLocationList.size();
	}

	public LotItem getLocationItem(int index) {
		return mLocationList.get(index);
	}

	public void addLocationItem(LotItem item) {
		mLocationList.add(item);
	}

	/** date "yyyy-MM-dd", week 1 Monday .. 7 Sunday. */
	public boolean isWorkDay(String date, int week) {
		// A Saturday (6) listed in mWorkDays is a work day, a Wednesday (3) in mHolidays is not,
		// and an unlisted Wednesday is.
		if (mWorkDays.contains(date)) {
			return true;
		}
		return !mHolidays.contains(date) && mWeekDays.contains(week);
	}
}
