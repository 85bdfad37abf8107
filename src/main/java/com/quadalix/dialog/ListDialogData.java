/*
 * Holds a menu for LongClickDialog: its title and its rows as string resource ids in display
 * order, where a row's position is what maps a click back to its id.
 */
package com.quadalix.dialog;

import java.util.ArrayList;

/** Title and rows (string resource ids) of a LongClickDialog. */
public class ListDialogData {

	private String title;
	private ArrayList<Integer> nameList = new ArrayList<Integer>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Integer> getNameList() {
		return nameList;
	}

	public void addNameList(int name) {
		nameList.add(name);
	}
}
