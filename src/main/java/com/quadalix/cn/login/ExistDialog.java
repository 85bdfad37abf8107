/*
 * Shows a modal prompt with a message and one button text, and reports a caller-chosen tag back
 * when the user dismisses it. Pressing the button or the back key hands the tag from the last
 * accepted showDialog call to OnExistListener, which decides whether to cancel the dialog. Both
 * showDialog overloads hide the soft keyboard after 100 ms. They are ignored while the dialog is
 * already visible, so the first message and tag stay until it closes.
 */
package com.quadalix.cn.login;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.daxian.riguankong.R;

class ExistDialog {

	private TextView dialog_prompt_text, dialog_text;
	private MyDialog mDialog;
	private Context mContext;

	private OnExistListener mListener;

	public interface OnExistListener {
		void onExistLeftListener(String tag);
	}

	/**
	 * Recorded only when a show is accepted; it is passed unchanged to the listener from both the
	 * button and the back key.
	 */
	private String tag;

	public ExistDialog(Context mContext, OnExistListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		// Built once in the constructor and reused for every show, so the view references set here
		// stay valid for the object's lifetime.
		mDialog = new MyDialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exist_prompt, null);
		dialog_prompt_text = (TextView) mView
				.findViewById(R.id.dialog_prompt_text);
		dialog_text = (TextView) mView.findViewById(R.id.dialog_text);
		PromptListener listener = new PromptListener();
		dialog_text.setOnClickListener(listener);
		mDialog.setContentView(mView);
	}

	public void cancelDialog() {
		mDialog.cancel();
	}

	public void showDialog(String tag, String promt, int left) {
		// Posted on the button view with a 100 ms delay; it runs even when the dialog is already
		// showing and the rest of the call is ignored.
		dialog_text.postDelayed(new Runnable() {
		public void run() {
		InputMethodManager imm = (InputMethodManager) mContext
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialog_text.getWindowToken(), 0);
		}
		},100);

		// While the dialog is visible, a second call changes neither the texts nor the tag.
		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_prompt_text.setText(promt);
			dialog_text.setText(left);
			mDialog.show();
		}
	}

	public void showDialog(String tag, int promt, int left) {
		dialog_text.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog_text.getWindowToken(), 0);
			}
		},100);

		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_prompt_text.setText(promt);
			dialog_text.setText(left);
			mDialog.show();
		}
	}

	class MyDialog extends Dialog {

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		/**
		 * Back still falls through to super, so the dialog's default back handling runs in
		 * addition to the listener callback.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mListener != null) {
					mListener.onExistLeftListener(tag);
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	class PromptListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_text:
				if (mListener != null) {
					mListener.onExistLeftListener(tag);
				}
				break;
			}
		}
	}
}
