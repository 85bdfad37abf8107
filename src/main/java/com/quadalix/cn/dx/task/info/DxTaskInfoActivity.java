/*
 * Shows one task: the header texts, a list driven by DxTaskInfoAdapter, and the back and reply
 * buttons. All data and requests go through DxTaskInfoLogic; the activity only draws what the
 * logic hands it and passes activity results and its own end back to the logic.
 */
package com.quadalix.cn.dx.task.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.dx.task.DxTaskItem;
import com.daxian.riguankong.R;

import org.team.logic.DateLogic;

/**
 * One task: its data, its template fields (folded) and its replies; the reply button opens
 * DxTaskReplyActivity.
 */
public class DxTaskInfoActivity extends MyActivity {

	private DxTaskInfoLogic mLogic;
	private DxTaskInfoAdapter mAdapter;
	private TextView task_title_text, task_name_text, task_time_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dx_task_info);

		task_title_text = (TextView) findViewById(R.id.task_title_text);
		task_name_text = (TextView) findViewById(R.id.task_name_text);
		task_time_text = (TextView) findViewById(R.id.task_time_text);
		ListView data_list = (ListView) findViewById(R.id.data_list);

		// Only two views get this listener, so any click that is not the back button is the reply
		// button.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_image) {
					finish();
				} else {
					mLogic.onGotReply();
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.reply_text).setOnClickListener(listener);

		mLogic = new DxTaskInfoLogic(this);
		// The adapter must exist before onInitData, because that call already asks the adapter to
		// redraw the stored replies.
		mAdapter = new DxTaskInfoAdapter(this, mLogic, data_list);
		data_list.setAdapter(mAdapter);
		mLogic.onInitData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, so a late 1023 broadcast cannot reach this finished
		// screen.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	protected void onShowTaskInfo(DxTaskItem item) {
		DateLogic mDateLogic = new DateLogic(this);
		task_title_text.setText(item.getTitle());
		task_name_text.setText(item.getCname() + " → " + item.getRname());
		// Both times are multiplied by 1000 as longs before formatting, so an stime of 1500 is
		// passed as 1500000.
		task_time_text.setText(mDateLogic.getDate(item.getStime() * 1000L, "yyyy-MM-dd HH:mm") + " 至 "
				+ mDateLogic.getDate(item.getEtime() * 1000L, "yyyy-MM-dd HH:mm"));
	}

	protected void onNotifyInfoSetChanged() {
		mAdapter.onNotifyInfoSetChanged();
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

}
