/*
 * Screen for writing a reply to a task, made of text, a picked location, picked users, pictures
 * and files. This class handles the layout and clicks, while DxTaskReplyLogic holds the reply data
 * and talks to the pickers and the server. Submitting first checks the input, then has the upload
 * manager send the attachments; the reply itself is built and sent from the manager's completion
 * callback. The logic's broadcast receiver is registered at the end of init and unregistered in
 * onDestroy, so those two calls stay paired.
 */
package com.quadalix.cn.dx.task.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.cn.apply.pic.PicAndFileUploadManager;
import com.daxian.riguankong.R;

import org.team.system.AndroidSystem;

public class DxTaskReplyActivity extends MyActivity{

	private PicAndFileUploadManager mUploadManager;

	private TextView location_text, user_text;
	private EditText content_edit;

	private DxTaskReplyLogic mLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dx_task_reply);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on. The logic tells picker results apart by result code and hands
		// any other result back through onPicSelectedResult.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pairs with onRegisterReceiver at the end of init, since unregistering needs that earlier
		// registration.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){

		content_edit = findViewById(R.id.content_edit);

		location_text = findViewById(R.id.location_text);
		user_text = findViewById(R.id.user_text);

		TextView title_text = findViewById(R.id.title_text);
		title_text.setText("@");

		DxTaskReplyListener listener = new DxTaskReplyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.submit_text).setOnClickListener(listener);

		location_text.setOnClickListener(listener);
		user_text.setOnClickListener(listener);

		// The logic must exist before the upload manager, because the manager is given the reply's
		// picture and file lists from it.
		mLogic = new DxTaskReplyLogic(this);

		mUploadManager = new PicAndFileUploadManager(this, findViewById(R.id.include_pic_file),
				4, 9, mLogic.getPicUrls(), 20, mLogic.getFilePaths(), listener, true, true, true);
		mUploadManager.setFileNumMax(9);

		mLogic.onRegisterReceiver();
	}

	protected void onShowSelectedLocation(String address){
		location_text.setText(address);
	}

	protected void onShowSelectedUser(String user){
		user_text.setText(user);
	}

	protected void cancelDialog(){mUploadManager.cancelDialog();}

	protected void onPicSelectedResult(int requestCode, int resultCode, Intent data){
		mUploadManager.onActivityResult(requestCode, resultCode, data);
	}

	private void onHideInput(){
		AndroidSystem.getIntent().onHideInputKeyboard(this, content_edit);
	}

	class DxTaskReplyListener implements View.OnClickListener, PicAndFileUploadManager.UploadInterface{

		@Override
		public void onClick(View view) {
			// The keyboard is hidden on every click, including back.
			onHideInput();
			switch (view.getId()){
				case R.id.back_image:
					finish();
					break;
				case R.id.submit_text:
					String content = content_edit.getText().toString().trim();
					if(mLogic.judgeInput(content)){
						mUploadManager.onUploadFile();
					}
					break;
				case R.id.location_text:
					mLogic.onSelectedLocation();
					break;
				case R.id.user_text:
					mLogic.onSelectedUser();
					break;
			}
		}

		@Override
		public void onUploadComplete() {
			// Content is read again here rather than reused from submit, so text edited while the
			// upload runs is what gets sent.
			String content = content_edit.getText().toString().trim();
			mLogic.onCreateReply(content);
		}
	}

}
