/*
 * Keeps help items in the order they were added and hands them out by index; getHelpListItem
 * throws for any index outside 0 to size-1.
 */
package com.quadalix.cn.help;

import java.util.ArrayList;

/** The help questions read from assets/txt/help.xml, kept by the application. */
public class HelpInfo {

	private ArrayList<HelpItem> mHelpList = new ArrayList<HelpItem>();

	public int getHelpListSize() {
		return mHelpList.size();
	}

	public HelpItem getHelpListItem(int index) {
		return mHelpList.get(index);
	}

	public void add(HelpItem item) {
		mHelpList.add(item);
	}
}
