/*
 * Wraps one reusable dialog showing a text; each show is tagged so a cancel can report which
 * operation the user gave up. The tag of the latest showDialog call is what the cancel listener
 * receives.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.daxian.riguankong.R;

/** Spinner with a text; the back key cancels it and tells the listener. */
public class ProgressDialog {

	public interface CancelListener {
		void onCancel(String tag);
	}

	private Dialog mDialog;
	protected TextView mText;
	protected String mTag;

	public ProgressDialog(Context context, CancelListener listener) {
		mDialog = new Dialog(context, R.style.MYdialog);
		View view = View.inflate(context, R.layout.ui_dialog_progress, null);
		mText = (TextView) view.findViewById(R.id.ui_progress_text);
		mDialog.setContentView(view);
		// Touching outside does not cancel; the back key does and fires the cancel listener, while
		// cancelDialog only dismisses and reports nothing.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// listener may be null, and then a cancel just closes the dialog.
				if (listener != null) {
					listener.onCancel(mTag);
				}
			}
		});
	}

	public void showDialog(String tag, int text) {
		showDialog(tag, mDialog.getContext().getString(text));
	}

	public void showDialog(String tag, String text) {
		mTag = tag;
		mText.setText(text);
		// A call while the dialog is already showing only updates the tag and the text.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancelDialog() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}
