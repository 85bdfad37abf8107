/*
 * Carries a work id plus two ints, drawable and text, all set in one call; until setWorkInfo runs,
 * the id is null and both ints are 0.
 */
package com.quadalix.cn.main;

public class WorkItem {

	private WorkId mWorkId;
	private int drawable;
	private int text;

	public void setWorkInfo(WorkId mWorkId, int drawable, int text) {
		this.mWorkId = mWorkId;
		this.drawable = drawable;
		this.text = text;
	}

	public WorkId getWorkId() {
		return mWorkId;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getText() {
		return text;
	}
}
