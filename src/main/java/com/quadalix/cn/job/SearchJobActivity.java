/*
 * Reuses the staff picker as a single-choice screen. The save button is hidden, a title is set,
 * and the chosen user id is returned to the caller under "Staff_Id" with result code 10082.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quadalix.cn.depart.select.SelectUserActivity;

public class SearchJobActivity extends SelectUserActivity {

	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onShowSave(false);
		onShowTitle("选择员工");
		
	}

	@Override
	public void onSelect(final int user_id) {
		
		// The result is set, and the activity finished, 300 ms after the selection rather than
		// immediately.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("Staff_Id", user_id);
				setResult(10082, data);
				finish();
			}
		}, 300);
		
		
	}

	@Override
	public void onSave() {
		
	}

	@Override
	public boolean isSelect() {
		return true;
	}

}
