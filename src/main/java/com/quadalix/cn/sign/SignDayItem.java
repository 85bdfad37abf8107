/*
 * Holds today's sign pairs in reply order; SignJsonManager.onRevTodaySignedInfo clears it and
 * refills it from a parsed list, and readers walk it by size and index.
 */
package com.quadalix.cn.sign;

import java.util.ArrayList;

/**
 * Today's sign records of the user, filled from the 520 reply.
 */
public class SignDayItem {

	private ArrayList<SignItem> mSignList = new ArrayList<SignItem>();

	public int getSignListSize() {
		return mSignList.size();
	}

	public SignItem getSignListItem(int index) {
		return mSignList.get(index);
	}

	public void addSignList(SignItem item) {
		mSignList.add(item);
	}

	public void clearSignList() {
		mSignList.clear();
	}
}
