/*
 * Drives the login flow for LoginActivity: it prefills stored credentials from SQLite, explains
 * why the user was returned to login, and runs a two-step connection. onLogin sends a
 * login-address request through onLoginConnect. onRevLogin turns the reply into a team list and
 * either shows a menu or goes on to onGetLoginJson, which connects to that team's logic server.
 * onRevLoginVerify opens MainFragmentActivity when the result is in the success range.
 * onRegisterReceiver must run before replies are expected, and onUnRegisterReceiver exactly once
 * at teardown.
 */
package com.quadalix.cn.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.cn.forgetpwd.FindPhonePwdActivity;
import com.quadalix.cn.forgetpwd.FindPwdActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.dialog.ListDialogData;
import com.quadalix.dialog.TeamDisabledDialog;
import com.daxian.riguankong.R;
import com.daxian.riguankong.cn.push.PushItem;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.system.AndroidSystem;
import org.team.system.SystemConfig;

public class LoginLogic {
	
	private LoginActivity mLogin;
	private TeamApplication mApplication;
	private TeamToast mToast;
	private LoginReceiver mReceiver;
	private LoginJsonManager mJsonManager;
	/**
	 * Stored login entries loaded by initData; inputAccount and onPushData read this, so initData
	 * must run before them.
	 */
	private LoginData data;
	
	/**
	 * Set by onPushData and forwarded to MainFragmentActivity on a verified login; it stays null
	 * when no push arrived.
	 */
	private PushItem mPushItem;

	public LoginLogic(LoginActivity mLogin){
		this.mLogin = mLogin;
		mApplication = (TeamApplication) mLogin.getApplication();
		mToast = TeamToast.getToast(mLogin);
		mJsonManager = new LoginJsonManager(mApplication.getClientAPI());
		data = new LoginData();
	}
	
	protected void initData(){
		mApplication.getSQLiteHelper().queryLoginInfo(mLogin, data);
		// The first stored account and its password prefill the form.
		if (data.getEmailListSize() > 0) {
			String Email = data.getEmailListItem(0);
			LoginItem item = data.getEmailMap(Email);
			mLogin.onShowAccount(Email);
			mLogin.onShowPassword(item.getPassword());
		}
		
		String json = mLogin.getIntent().getStringExtra(LoginActivity.LOGIN_JSON_STRING);
		// A JSON extra takes precedence over the int type extra. Experience users always get the
		// experience prompt; otherwise kick types 1 and 2 map to fixed prompts, and any other kick
		// type shows the JSON notice only when its type is 1.
		if (!TextUtils.isEmpty(json)) {
			if(!SystemConfig.getIntence(mLogin).isExperience()){
				int kick_type = mJsonManager.getJsonKickType(json);
				switch (kick_type) {
				//被挤下线
				case 1:
					mLogin.onShowDialog(R.string.exist_prompt);
					break;
				//用户信息被删除
				case 2:
					mLogin.onShowDialog(R.string.exist_delete_prompt);
					break;
				default:
					int repeat = mJsonManager.getJsonType(json);
					if(repeat == 1){
						String notice = mJsonManager.getJsonNotice(json);
						mLogin.onShowDialog(notice);
					}
					break;
				}
			} else 
		        mLogin.onShowDialog(R.string.experience_prompt);
		} else {
			// The default of 0, and any unlisted value, shows nothing; 300 and 1030 show the same
			// prompt.
			int change_info_type = mLogin.getIntent().getIntExtra(LoginActivity.LOGIN_JSON_TYPE_STRING, 0);
			switch (change_info_type) {
			case -100:
				mLogin.onShowDialog(R.string.experience_prompt);
				break;
			case 300:
				mLogin.onShowDialog(R.string.exist_depart_prompt);
				break;
			case 1030:
				mLogin.onShowDialog(R.string.exist_depart_prompt);
				break;
			}
		}
		
	}

	protected void onRegisterReceiver(){
		mReceiver = new LoginReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("org.team.data.JsonClient.Action");
		filter.addAction("org.team.data.Push.action");
		filter.addAction("org.team.data.Connect.Action");
		mLogin.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver() {
		// Valid only after onRegisterReceiver; Android throws IllegalArgumentException when a
		// receiver that is not registered is unregistered.
		mLogin.unregisterReceiver(mReceiver);
	}
	
	protected void onLogin(String account, String password) {
		// TextUtils.isEmpty treats null and "" alike; the account is checked first, so a form with
		// both fields empty shows only the account hint.
		if (TextUtils.isEmpty(account)) {
			mToast.showToast(R.string.login_account_hint);
		} else if (TextUtils.isEmpty(password)) {
			mToast.showToast(R.string.login_password_hint);
		} else {
			//获取登录地址
			mLogin.onShowProgressDialog();
			
			// The credentials are stored on the application's LoginItem because onGetLoginJson
			// later reads the account and password from there, not from the form.
			mApplication.getLoginItem().setAccount(account);
			mApplication.getLoginItem().setPassword(password);
			
			mApplication.getLoginItem().setTeamId(2001);
			byte[] data = mJsonManager.getLoginAddrJson(2001, 0);
			mApplication.getTcpManager().onLoginConnect("203.0.113.10", 49850, data);
		}
	}
	
	protected void inputAccount(EditText login_account_edit, String account){
		// Only an exact match with a stored account fills its password; any other text clears the
		// field, so editing away from a known account removes the autofilled password.
		if (data.containsEmailListItem(account)) {
			LoginItem item = data.getEmailMap(account);
			mLogin.onShowPassword(item.getPassword());
		} else {
			mLogin.onShowPassword("");
		}
	}
	
	/**
	 * 登录验证
	 * @param json
	 */
	protected void onRevLoginVerify(String json){
		mLogin.onCancelProgressDialog();
		int result = mJsonManager.getJsonResult(json);
		// Success is 1 to 19999. Example: 0 and 20000 both fall through to the generic failure
		// toast, while 20023 and 20036 get their own messages.
		if(result < 20000 && result > 0){
			Intent intent = new Intent(mLogin, MainFragmentActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("Notification_Data", mPushItem);
			intent.putExtras(mBundle);
			mLogin.startActivity(intent);
			mLogin.finish();
		} else if (result == 20023) {
			mToast.showToast(R.string.set_user_passwd_failure_prompt);
		} else if (result == 20036) {
			mToast.showToast(R.string.set_user_failure_prompt);
		} else {
			mToast.showToast(R.string.login_failure_prompt);
		}
	}
	
	/**
	 * 体验用户
	 * @param json
	 */
	protected void onRevExperienceUserLogin(String json){
		mLogin.onCancelProgressDialog();
		int result = mJsonManager.getJsonResult(json);
		// Same success range as onRevLoginVerify, but no push item is forwarded and no specific
		// error codes are distinguished.
		if(result < 20000 && result > 0){
			Intent intent = new Intent(mLogin, MainFragmentActivity.class);
			mLogin.startActivity(intent);
			mLogin.finish();
		} else {
			mToast.showToast(R.string.login_failure_prompt);
		}
	}
	
	/**
	 * 登录
	 * @param json 数据源
	 */
	protected void onRevLogin(String json) {
		ArrayList<LoginItem> mItems = new ArrayList<LoginItem>();
		int result = mJsonManager.getJsonActivityGroupList(json, mItems);
		// With more than one team the progress dialog is closed and a menu is shown; the menu
		// choice re-enters onGetLoginJson through LoginActivity. With a single team the login
		// continues at once and the progress dialog stays up.
		if (result < 20000) {
			if (mItems.size() > 1) {
				mLogin.onCancelProgressDialog();
				mLogin.onShowMenu(mItems);
			} else {
				LoginItem item = mItems.get(0);
				onGetLoginJson(item);
			}
		} else if (result == 20036 || result == 20047) {
			mLogin.onCancelProgressDialog();
			mToast.showToast(R.string.set_user_failure_prompt);
		} else {
			mLogin.onCancelProgressDialog();
			mToast.showToast(R.string.login_failure_prompt);
		}
	}

	protected void onGetLoginJson(LoginItem item){
		// Only is_enabled == 1 continues the login; any other value closes progress and opens
		// TeamDisabledDialog with LoginStart set to true.
		if(item.getIs_enabled() == 1){
			mApplication.getLoginItem().setTeamId(item.getTeamId());
			mApplication.getLoginItem().setTeam_name(item.getTeam_name());
			// A getNetType result of 4 is sent as 2 and every other value as 1.
			byte[] data = mJsonManager.getLoginJson(mApplication.getLoginItem().getAccount(), 
					item.getTeamId(), mApplication.getLoginItem().getPassword(),AndroidSystem.getIntent().getiVersionCode(mApplication),
       		        AndroidSystem.getIntent().getLocalMacAddress(mApplication),AndroidSystem.getIntent().getimsi(mApplication),
       		        (AndroidSystem.getIntent().getNetType(mApplication)==4?2:1));
			mApplication.getTcpManager().onLogicConnect(item.getLogic_server_ip(), 
					item.getLogic_server_port(), data,true);
		} else {
			mLogin.onCancelProgressDialog();
			Intent intent = new Intent(mLogin, TeamDisabledDialog.class);
			intent.putExtra("LoginStart", true);
			mLogin.startActivity(intent);
		}
	}
	
	protected void onPushData(Intent intent){
		// The push item is stored even when the automatic login is skipped, so a later manual
		// login that succeeds still forwards it.
		mPushItem=intent.getParcelableExtra("Notification_Data");
		// An automatic login runs only when no progress dialog is showing and at least one account
		// is stored; it uses the first stored account's password and team id.
		if(!mLogin.isShowing() && data.getEmailListSize() > 0){
			String account = data.getEmailListItem(0);
			LoginItem item = data.getEmailMap(account);

			mApplication.getLoginItem().setAccount(account);
			mApplication.getLoginItem().setPassword(item.getPassword());
			mApplication.getLoginItem().setTeamId(item.getTeamId());
			
			// This local array shadows the data field, so the stored accounts are not touched
			// here.
			byte[] data = mJsonManager.getLoginAddrJson(
					mApplication.getLoginItem().getTeamId(), 0);
			mApplication.getTcpManager().onLoginConnect("203.0.113.10", 49850, data);
		}
	}
	
	/**
	 * TCP连接失败
	 */
	protected void onConnectFailed(){
		mLogin.onCancelProgressDialog();
		mToast.showToast(R.string.communication_failure_prompt);
	}
	
	protected void onClickForgetPwd(){
		// The two string resource ids added here are the type values that onListItemDialog later
		// receives.
		ListDialogData data = new ListDialogData();
		data.setTitle(mLogin.getString(R.string.account_type_title));
		data.addNameList(R.string.account_type_phone);
		data.addNameList(R.string.account_type_email);
		mLogin.onShowDialog(0, data);
	}
	
	protected void onListItemDialog(int type){
		// The type is compared against the resource ids from onClickForgetPwd; any other value is
		// ignored.
		switch (type) {
		case R.string.account_type_phone:
			mLogin.startActivity(new Intent(mLogin, FindPhonePwdActivity.class));
			break;
		case R.string.account_type_email:
			mLogin.startActivity(new Intent(mLogin, FindPwdActivity.class));
			break;
		}
	}
}
