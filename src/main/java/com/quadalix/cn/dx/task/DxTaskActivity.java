/*
 * Lists the user's tasks. onCreate registers a receiver for client replies and then queues the
 * task-list request, and DxTaskJsonManager parses a 1022 reply straight into mTaskList. A row
 * opens DxTaskInfoActivity with its task_id. The create button offers the app's templates and
 * starts CreateDxTaskActivity for the chosen one; a task it returns with result 12028 goes to the
 * top without asking the server again.
 */
package com.quadalix.cn.dx.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.dx.task.create.CreateDxTaskActivity;
import com.quadalix.cn.dx.task.info.DxTaskInfoActivity;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.DateLogic;

/**
 * The tasks the user created or received (message 1022). The create button lists the templates;
 * a row opens the task.
 */
public class DxTaskActivity extends MyActivity {

	private TeamApplication mApp;
	private DateLogic mDateLogic;
	private ArrayList<DxTaskItem> mTaskList = new ArrayList<DxTaskItem>();
	private TaskAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dx_task);
		mApp = (TeamApplication) getApplication();
		mDateLogic = new DateLogic(this);

		ListView task_list = (ListView) findViewById(R.id.task_list);
		mAdapter = new TaskAdapter();
		task_list.setAdapter(mAdapter);
		task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DxTaskActivity.this, DxTaskInfoActivity.class);
				intent.putExtra("task_id", mTaskList.get(position).getTask_id());
				startActivity(intent);
			}
		});
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.create_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowTemplateMenu();
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// All client replies come on one action, so the type extra picks out the task
				// list.
				if (intent.getIntExtra("org.team.data.JsonClient.type", 0) == 1022) {
					String json = intent.getStringExtra("org.team.data.JsonClient.json");
					// The manager fills mTaskList in place; a result below 20000 refreshes the
					// rows, and any other result shows a failure toast.
					if (DxTaskJsonManager.getInstance(mApp).onRevDaXianGetTaskList(json, mTaskList) < 20000) {
						mAdapter.notifyDataSetChanged();
					} else {
						TeamToast.getToast(DxTaskActivity.this).showToast("获取任务失败");
					}
				}
			}
		};
		// Registered before the request is queued, so the reply cannot arrive unheard.
		registerReceiver(mReceiver, new IntentFilter("org.team.data.JsonClient.Action"));
		mApp.getTcpManager().onAddSendData(false, DxTaskJsonManager.getInstance(mApp).getJsonDaXianGetTaskList());
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in onCreate; a receiver still registered after destroy leaks the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any screen that returns 12028 with data adds its
		// task_info.
		if (resultCode == 12028 && data != null) {
			// Only the fields carried in the Parcel are set; the field values stay empty.
			DxTaskItem item = data.getParcelableExtra("task_info");
			mTaskList.add(0, item);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void onShowTemplateMenu() {
		final TemplateData data = mApp.getTemplateData();
		// With no templates, a toast shows and no dialog opens.
		if (data.getTemplateListSize() == 0) {
			TeamToast.getToast(this).showToast("暂无任务模板");
			return;
		}
		// names and the click index which share the template list order, so which maps back to its
		// template id.
		String[] names = new String[data.getTemplateListSize()];
		for (int i = 0; i < names.length; i++) {
			names[i] = data.getTemplateMap(data.getTemplateListItem(i)).getTname();
		}
		new AlertDialog.Builder(this).setTitle("选择模板").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(DxTaskActivity.this, CreateDxTaskActivity.class);
				intent.putExtra("template_id", data.getTemplateListItem(which));
				startActivityForResult(intent, 1);
			}
		}).show();
	}

	private class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(DxTaskActivity.this, R.layout.list_dx_task_item, null);
			}
			DxTaskItem item = mTaskList.get(position);
			((TextView) convertView.findViewById(R.id.task_title_text)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.task_name_text)).setText(item.getCname() + " → " + item.getRname());
			((TextView) convertView.findViewById(R.id.task_time_text))
					.setText("截止 " + mDateLogic.getDate(item.getEtime() * 1000L, "yyyy-MM-dd HH:mm"));
			return convertView;
		}
	}

}
