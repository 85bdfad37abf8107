/*
 * Holds the feedback screen's rules: it keeps a draft in the activity's private preferences,
 * checks each edit, sends the text and handles the reply. Each check is posted back to the text
 * box, and the field feedback keeps the last accepted text so an over-long edit can be rolled
 * back. Sending builds a request through FeedBackJsonManager and queues it on the application's
 * TCP manager; the reply's result code decides success.
 */
package com.quadalix.cn.help;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

import com.daxian.riguankong.R;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

public class SetFeedBackLogic {

	private SetFeedBackActivity mSetFeedBack;
	private TeamApplication mApplication;
	private FeedBackJsonManager mJsonManager;
	private TeamToast mToast;
	private SetFeedBackReceiver mReceiver;
	
	/**
	 * Last text accepted by inputFeedback; used to restore the box when an edit goes over the
	 * limit.
	 */
	private String feedback;
	
	private static final String TEXT_CONTENT_KEY = "Content";
	
	private final int MaxFeedbackLength = 140;
	public SetFeedBackLogic(SetFeedBackActivity mSetFeedBack) {
		this.mSetFeedBack = mSetFeedBack;
		mApplication = (TeamApplication) mSetFeedBack.getApplication();
		mJsonManager = new FeedBackJsonManager(mApplication.getClientAPI());
		mToast = TeamToast.getToast(mSetFeedBack);
		showUIState();
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new SetFeedBackReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.team.data.JsonClient.Action");
		mSetFeedBack.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mSetFeedBack.unregisterReceiver(mReceiver);
	}
	
	protected void onProblemReport(String content){
		byte[] data = mJsonManager.getProblemReportJson(mApplication.getUserInfo().getUserId(),content);
		mApplication.getTcpManager().onAddSendData(true, data);
	} 
	
	protected void onRevProblemReport(String json){
		int result = mJsonManager.getJsonResult(json);
		// Results below 20000 count as success, and the draft is cleared so the next visit starts
		// empty.
		if (result < 20000) {
			mToast.showToast(R.string.feed_success_prompt);
			editorUIState("");
			mSetFeedBack.finish();
		}else {
			mToast.showToast(R.string.feed_failure_prompt);
		}
	}
	
	protected void inputFeedback(final EditText feedback_edit,final String text){
		// Posting delays the check and any setText until the current text-change callback has
		// returned; setText then fires the watcher again, which runs this check once more on the
		// new text.
		feedback_edit.post(new Runnable() {
			@Override
			public void run() {

				int strLength = text.length();
				// Strip a leading whitespace character, then enforce the length limit
				if ((strLength != 0) && (strLength != text.trim().length()) && (String.valueOf(text.charAt(0)).trim().length() == 0)) {
					feedback = text.substring(1, strLength);
					feedback_edit.setText(feedback);
					mToast.showToast("不能输入空格");
				}else if (TextUtils.isEmpty(text.trim())) {
					mSetFeedBack.onShowSubmit(false);
				}else if (text.length() > MaxFeedbackLength) {
					if (TextUtils.isEmpty(feedback)) {
						feedback = text.substring(0, MaxFeedbackLength);
					}
					feedback_edit.setText(feedback);
					mToast.showToast(R.string.input_upper_limit_prompt);
				}else {
					feedback = text;
					mSetFeedBack.onShowSubmit(true);
				}

			}
		});
	}
	
	
	protected void editorUIState(String content){
		// Mode 0 is private, and getPreferences uses a preferences file that belongs to this
		// activity.
		SharedPreferences share = mSetFeedBack.getPreferences(0);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(TEXT_CONTENT_KEY, content);
		editor.commit();
	}
	
	protected void showUIState(){
		SharedPreferences share = mSetFeedBack.getPreferences(0);
		String content = share.getString(TEXT_CONTENT_KEY, "");
		mSetFeedBack.onShowContent(content);
	}
	
}
