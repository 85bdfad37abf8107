/*
 * Prefills the inherited mSelectList from the incoming ids in onCreate and turns it back into an
 * int array in onSave, so the caller reads its answer under the key it sent. Taps on a single user
 * do nothing here.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.cn.depart.select.SelectUserActivity;
import com.daxian.riguankong.R;

/**
 * Picks several staff. The current pick comes in the int[] extra "SelectList"; save answers 10071
 * with the new pick under the same key.
 */
public class MicroSeletecdUser extends SelectUserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onShowTitle(getString(R.string.micro_select_title));
		int[] staffs = getIntent().getIntArrayExtra("SelectList");
		// A missing extra leaves the pick empty instead of throwing.
		for (int i = 0; staffs != null && i < staffs.length; i++) {
			mSelectList.add(staffs[i]);
		}
	}

	@Override
	public void onSelect(int id) {
	}

	@Override
	public void onSave() {
		// Copies in list order; an empty pick gives an empty array, not null.
		int[] staffs = new int[mSelectList.size()];
		for (int i = 0; i < staffs.length; i++) {
			staffs[i] = mSelectList.get(i);
		}
		Intent data = new Intent();
		data.putExtra("SelectList", staffs);
		setResult(10071, data);
		finish();
	}

	@Override
	public boolean isSelect() {
		return false;
	}
}
