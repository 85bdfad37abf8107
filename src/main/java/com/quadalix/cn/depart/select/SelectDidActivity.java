/*
 * Reuses the staff picker's screen and tap handling for departments, overriding only the extra
 * key, the list and the row text; because isSelect is true, a tap calls onSelect at once and the
 * save button is hidden.
 */
package com.quadalix.cn.depart.select;

import android.os.Bundle;

import com.quadalix.cn.depart.DepartData;

import java.util.ArrayList;

/**
 * Department picker: departments in tree order, indented by depth; a tap picks one through
 * onSelect(did). The current pick comes in the int extra "Did".
 */
public abstract class SelectDidActivity extends SelectUserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which finds the save button this hides.
		onShowSave(false);
	}

	@Override
	protected String onGetExtraKey() {
		return "Did";
	}

	@Override
	protected ArrayList<Integer> onGetList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		DepartData data = mApp.getDepartData();
		for (int did : data.getDepartList()) {
			// Roots are the departments whose parent is not a known department.
			if (!data.getDepartList().contains(data.getDepartMap(did).getParentDid())) {
				addTree(data, list, did);
			}
		}
		return list;
	}

	/**
	 * Depth-first, with each parent placed before its children; the contains check skips ids
	 * already placed, so a cycle or a repeated did cannot recurse forever, and departments caught
	 * in a cycle have no root and are not listed.
	 */
	private void addTree(DepartData data, ArrayList<Integer> list, int did) {
		if (list.contains(did)) {
			return;
		}
		list.add(did);
		for (int child : data.getDepartList()) {
			if (data.getDepartMap(child).getParentDid() == did) {
				addTree(data, list, child);
			}
		}
	}

	@Override
	protected String onGetName(int did) {
		DepartData data = mApp.getDepartData();
		StringBuilder name = new StringBuilder();
		int parent = data.getDepartMap(did).getParentDid();
		// One full-width space is added per known ancestor, at most 10: for 3 under 2 under 1 the
		// walk counts 2 and then 1, stops at parent 0, and gives two spaces.
		for (int i = 0; data.getDepartList().contains(parent) && i < 10; i++) {
			name.append("\u3000");
			parent = data.getDepartMap(parent).getParentDid();
		}
		return name.append(data.getDepartMap(did).getDepartName()).toString();
	}

	@Override
	public void onSave() {
	}

	@Override
	public boolean isSelect() {
		return true;
	}
}
