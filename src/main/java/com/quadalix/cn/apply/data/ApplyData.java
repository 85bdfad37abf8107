/*
 * Keeps three lists indexed by kind. addItem routes each row by its mKind, so mKind must be 0, 1
 * or 2, and clear empties all three before a reload.
 */
package com.quadalix.cn.apply.data;

import java.util.ArrayList;

/**
 * Apply rows of the logged-in user, one list per tab (kind 0 approvals waiting for me, 1 my applies,
 * 2 copied to me). Filled by SQLiteHelper.queryApprovalList.
 */
public class ApplyData {

	public static class ApplyItem {
		/**
		 * mRowId is the stored row that updateApplyRead marks; an mIsRead of 0 means unread and
		 * shows the new flag.
		 */
		public int mRowId, mKind, mApplyId, mType, mStatus, mIsRead;
		public String mApplicantName, mReason;
		/** Seconds. */
		public long mStartTime, mEndTime, mCtime, mUpdateTime;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ApplyItem>[] mLists = new ArrayList[] { new ArrayList<ApplyItem>(),
			new ArrayList<ApplyItem>(), new ArrayList<ApplyItem>() };

	public ArrayList<ApplyItem> getList(int kind) {
		return mLists[kind];
	}

	public void clear() {
		for (ArrayList<ApplyItem> list : mLists) {
			list.clear();
		}
	}

	public void addItem(ApplyItem item) {
		mLists[item.mKind].add(item);
	}
}
