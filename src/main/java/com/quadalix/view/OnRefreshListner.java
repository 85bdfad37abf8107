/*
 * Callbacks by which CustomListView asks its owner to refresh or to load more; the owner ends
 * either one with onRefreshComplete.
 */
package com.quadalix.view;

/** Callbacks of CustomListView. */
public interface OnRefreshListner {

	/**
	 * The head shows "refreshing". isExistList is true for a pull by the user or
	 * onRefreshHeadView(true), false when the caller only shows the head while it refreshes itself.
	 */
	void onHeadLoading(boolean isExistList);

	/** Asked before a footer load; true means nothing is left to load. */
	boolean onFootComplete();

	void onFootLoading();
}
