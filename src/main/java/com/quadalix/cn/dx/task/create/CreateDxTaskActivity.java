/*
 * Screen for creating a task from a template. Every click, date pick and upload completion goes
 * through one listener into CreateDxTaskLogic. The logic calls back through the onShow methods to
 * update the header rows, and through onFileUpload and onCancelDialog to drive FileUpLogic. init
 * creates mLogic and must run before any callback, and onDestroy releases the receiver that
 * onInitData registered.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.menu.DateTimePickerMenu;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.system.AndroidSystem;

public class CreateDxTaskActivity extends MyActivity {

	private CreateDxTaskLogic mLogic;
	private FileUpLogic mFileUpLogic;
	private DateTimePickerMenu mPickerMenu;

	private TextView title_text,task_receiver_text,task_start_time_text, task_end_time_text;

	private LinearLayout container_layout;

	private EditText task_name_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_dx_task);

		init();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded. The logic then decides whether it is the leader pick or
		// belongs to one of the field views.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration that init makes
		// through onInitData.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {

		title_text = (TextView) findViewById(R.id.title_text);
		task_name_edit = (EditText) findViewById(R.id.task_name_edit);
		task_receiver_text = (TextView) findViewById(R.id.task_receiver_text);
		task_start_time_text = (TextView) findViewById(R.id.task_start_time_text);
		task_end_time_text = (TextView) findViewById(R.id.task_end_time_text);
		container_layout = (LinearLayout) findViewById(R.id.container_layout);

		// One listener object serves view clicks, picker results and upload completion, so all
		// three paths end in mLogic.
		CreateDxTaskListener listener = new CreateDxTaskListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		findViewById(R.id.task_receiver_layout).setOnClickListener(listener);
		findViewById(R.id.task_start_time_layout).setOnClickListener(listener);
		findViewById(R.id.task_end_time_layout).setOnClickListener(listener);

		mFileUpLogic = new FileUpLogic(this, listener);
		mPickerMenu = new DateTimePickerMenu(this, listener);
		// The logic is built after the menu and uploader, and its init calls must follow the view
		// lookups above, because they write to the title and start-time views.
		mLogic = new CreateDxTaskLogic(this);

		mLogic.onInitData();
		// Field rows are inflated into container_layout, below the fixed header rows.
		mLogic.onInitCreateView(container_layout);

	}

	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	protected void onShowReceiver(String receiver){
		task_receiver_text.setText(receiver);
	}

	protected void onShowStartTime(String start_time) {
		task_start_time_text.setText(start_time);
	}
	
	protected void onShowEndTime(String end_time) {
		task_end_time_text.setText(end_time);
	}
	
	protected void onFileUpload(ArrayList<CreateView> mCreateViewList) {
		mFileUpLogic.onFileUpload(mCreateViewList);
	}

	protected void onCancelDialog(){
		mFileUpLogic.onCancelDialog();
	}
	
	private void onHideInputKeyboard(){
		AndroidSystem.getIntent().onHideInputKeyboard(this, task_name_edit);
	}
	
	class CreateDxTaskListener implements View.OnClickListener, DateTimePickerMenu.OnDateTimeListener,
			FileUpLogic.OnFileUpListener {

		@Override
		public void onClick(View v) {
			
			// The keyboard is hidden on every click, including back, before the target is
			// dispatched.
			onHideInputKeyboard();
			
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.create_text:
				// The name is trimmed, so an all-space name becomes empty and fails the logic's
				// name check.
				mLogic.onCreateTask(task_name_edit.getText().toString().trim());
				break;
			case R.id.task_receiver_layout:
				mLogic.onGotTaskLeader();
				break;
			case R.id.task_start_time_layout:
				// The tag tells onDateTime which time to set, and the menu gets the currently
				// stored value (seconds, 0 when unset).
				mPickerMenu.onShowMenu("start_time", mLogic.getDxTaskItem().getStime());
				break;
			case R.id.task_end_time_layout:
				mPickerMenu.onShowMenu("end_time", mLogic.getDxTaskItem().getEtime());
				break;
			}
			
		}

		@Override
		public void onDateTime(String tag, long times) {
			// picker delivers milliseconds, task item stores seconds
			if (tag.equals("start_time")) {
				// Integer division drops leftover milliseconds, so 1,500,999 ms becomes 1500 s.
				mLogic.onSetStarttime(times / 1000);
			}else if (tag.equals("end_time")) {
				mLogic.onSetEndtime(times / 1000);
			}
		}

		@Override
		public void onFileUpComplete() {
			// Once uploads finish, the logic fills file values and sends the create request.
			mLogic.onFileUpComplete();
		}

	}

}
