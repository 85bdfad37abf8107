/*
 * Keeps the replies of one task as an id list for order plus a map for lookup, so a reply that
 * arrives again keeps its place and gets the newer content.
 */
package com.quadalix.cn.dx.task.info;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The replies of one task: ids in time order and the items by id.
 */
public class ReplyData {

	private ArrayList<Integer> mReplyList = new ArrayList<Integer>();
	private HashMap<Integer, ReplyItem> mReplyMap = new HashMap<Integer, ReplyItem>();

	/**
	 * Returns the live list, not a copy; callers see later adds and clears.
	 */
	public ArrayList<Integer> getReplyList() {
		return mReplyList;
	}

	public void onClear() {
		mReplyList.clear();
		mReplyMap.clear();
	}

	/** Adds the reply at the end, or replaces the one with the same id in place. */
	public void addReply(ReplyItem item) {
		// Example: adding ids 3, 5, then 3 again leaves the order [3, 5], and id 3 now maps to the
		// last item added.
		if (!mReplyList.contains(item.getReply_id())) {
			mReplyList.add(item.getReply_id());
		}
		mReplyMap.put(item.getReply_id(), item);
	}

	/**
	 * Gives null for an id that was never added.
	 */
	public ReplyItem getReplyMap(int reply_id) {
		return mReplyMap.get(reply_id);
	}

}
