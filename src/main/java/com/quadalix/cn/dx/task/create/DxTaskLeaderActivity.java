/*
 * Reuses SelectUserActivity as a single-pick screen for the task executor, hiding its save button
 * and returning the chosen user instead.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quadalix.cn.depart.select.SelectUserActivity;

public class DxTaskLeaderActivity extends SelectUserActivity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onShowSave(false);
		onShowTitle("任务执行人");
	}

	@Override
	public void onSave() {
	}

	@Override
	public boolean isSelect() {
		return true;
	}

	@Override
	public void onSelect(final int user_id) {

		// About 300 ms after a pick, the user id is returned as "Staff_Id" with result code 12021,
		// and the screen finishes.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("Staff_Id", user_id);
				setResult(12021, data);

				DxTaskLeaderActivity.this.finish();
			}
		}, 300);
	}
}
