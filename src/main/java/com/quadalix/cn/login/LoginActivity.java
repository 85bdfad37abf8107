/*
 * Login screen: it collects an account and password and hands all decisions to LoginLogic, which
 * calls back into the protected onShow methods to fill fields and open dialogs. A single
 * LoginListener acts as the click, text, progress-cancel, menu, exist-dialog and list-dialog
 * listener, so every UI event reaches LoginLogic or a dialog through it. The activity also
 * registers itself in the application's ExitOrAnnul stack on create and removes itself on destroy.
 */
package com.quadalix.cn.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.quadalix.cn.login.ExistDialog.OnExistListener;
import com.quadalix.cn.login.LoginMenu.OnMenuItemClickListener;
import com.quadalix.cn.register.AddTeamRegisterInfoActivity;
import com.quadalix.cn.register.RegisterActivity;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.LongClickDialog;
import com.quadalix.dialog.LongClickDialog.OnListItemDialogListener;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.ProgressDialog.CancelListener;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.system.AndroidSystem;

public class LoginActivity extends Activity {
	
	private EditText login_account_edit, login_password_edit;
	private ImageView login_image;
	
	private LoginMenu mLoginMenu;
	private ExistDialog mExistDialog;
	private ProgressDialog mProgressDialog;
	private LongClickDialog mLongClickDialog;
	
	private LoginLogic mLogic;
	private TeamApplication mApplication;
	
	public static final String LOGIN_JSON_STRING = "Login_Json";
	public static final String LOGIN_JSON_TYPE_STRING = "Login_Json_Type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置系统沉浸模式
		AndroidSystem.getIntent().setTranslucentStatus(this);
		mApplication = (TeamApplication) this.getApplication();
		// Clearing before pushing leaves this activity as the only entry ExitOrAnnul holds at this
		// point.
		mApplication.getExitOrAnnul().clear();
		mApplication.getExitOrAnnul().push(this);
		setContentView(R.layout.activity_login);
		init();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		// Teardown relies on init having run, because the progress dialog and the receiver
		// registered by LoginLogic are both created there.
		mProgressDialog.cancelDialog();
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
		mApplication.getExitOrAnnul().pop(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back kills the whole process instead of finishing the activity; handled is set to
			// false so super is never called for this key.
			android.os.Process.killProcess(android.os.Process.myPid());
			handled = false;
		} 
		if(handled){
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void init(){
		LoginListener listener = new LoginListener();
		
		mExistDialog = new ExistDialog(this, listener);
		login_account_edit = (EditText) findViewById(R.id.login_account_edit);
		login_password_edit = (EditText) findViewById(R.id.login_password_edit);
		
		login_image = (ImageView) findViewById(R.id.login_image);
		
		onSetLoginImage();
		
		findViewById(R.id.login_text).setOnClickListener(listener);
		findViewById(R.id.forget_pwd_text).setOnClickListener(listener);
		findViewById(R.id.register_text).setOnClickListener(listener);
		findViewById(R.id.add_team_image).setOnClickListener(listener);
		
		login_account_edit.addTextChangedListener(listener);
		
		mProgressDialog = new ProgressDialog(this,listener);
		mLoginMenu = new LoginMenu(this, listener);
		mLongClickDialog = new LongClickDialog(this, listener);
		
		// LoginLogic is created last because initData immediately calls back into fields set
		// above: onShowPassword needs login_password_edit and onShowDialog needs mExistDialog.
		mLogic = new LoginLogic(this);
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}
	
	/**
	 * Sizes the logo to screen width while keeping its aspect ratio; inJustDecodeBounds reads only
	 * the image dimensions without allocating a bitmap.
	 */
	private void onSetLoginImage(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int sHeight;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.login_logo, opts);
		sHeight = opts.outHeight;
		int sWidth = opts.outWidth;
		// Float arithmetic avoids integer truncation. Example: a 1080 px screen with a 540×270
		// logo gives 1080 × 270 / 540 = 540 px.
		sHeight = (int) (width * 1f * sHeight / sWidth);
		
		LayoutParams params = (LayoutParams) login_image.getLayoutParams();
		// A computed height of 0 falls back to WRAP_CONTENT instead of collapsing the image view.
		if (sHeight == 0) {
			params.height = LayoutParams.WRAP_CONTENT;
		} else {
			params.height = sHeight;
		}
		login_image.setLayoutParams(params);
	}
	
	/**
	 * An empty tag is passed because this activity's onExistLeftListener ignores the tag.
	 */
	protected void onShowDialog(int promt) {
		mExistDialog.showDialog("", promt, R.string.exist_know_prompt);
	}
	
	protected void onShowDialog(String promt) {
		mExistDialog.showDialog("", promt, R.string.exist_know_prompt);
	}
	
	protected void onShowAccount(String account){
		login_account_edit.setText(account);
	}

	protected void onShowPassword(String password){
		login_password_edit.setText(password);
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.login_processing_prompt);
	}
	
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}
	
	/**
	 * LoginLogic.onPushData checks this to skip an automatic login while a login attempt already
	 * shows progress.
	 */
	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}
	
	protected void onShowMenu(ArrayList<LoginItem> mItems){
		mLoginMenu.onShowMenu(mItems);
	}
	
	protected void onShowDialog(long RowId, ListDialogData data){
		mLongClickDialog.onShowDialog(RowId, data);
	}
	
	class LoginListener implements OnClickListener,TextWatcher,CancelListener,
	OnMenuItemClickListener, OnExistListener, OnListItemDialogListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_text:
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				break;
			case R.id.login_text:
				mLogic.onLogin(login_account_edit.getText().toString(), login_password_edit.getText().toString());
				break;
			case R.id.add_team_image:
				Intent intent = new Intent(LoginActivity.this, AddTeamRegisterInfoActivity.class);
				// Team id 2001 is the same fixed value that LoginLogic.onLogin uses.
				intent.putExtra("team_id", 2001);
				intent.putExtra("team_name", "");
				LoginActivity.this.startActivity(intent);
			break;
			case R.id.forget_pwd_text:
				mLogic.onClickForgetPwd();
			break;
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only edits in the account field drive password autofill; changes in the password
			// field do nothing.
			if(login_account_edit.hasFocus()){
				mLogic.inputAccount(login_account_edit, s.toString());
			} else if(login_password_edit.hasFocus()){
				
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling the progress dialog also destroys the TCP connection opened for the login
			// attempt.
			mApplication.getTcpManager().onDestroyTcp();
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onExistLeftListener(String tag) {
			// Every dismissal closes the prompt, whatever its tag.
			mExistDialog.cancelDialog();
		}

		@Override
		public void OnMenuItemClick(LoginItem item) {
			// Progress is shown again here because onRevLogin closed it before showing the team
			// menu.
			onShowProgressDialog();
			mLogic.onGetLoginJson(item);
		}

		@Override
		public void onListItemDialog(long RowId, int type, String title) {
			// type is the string resource id chosen in LoginLogic.onClickForgetPwd; RowId and
			// title are not used.
			mLogic.onListItemDialog(type);
		}

		
	}
}
