/*
 * Adds upload text updates to ProgressDialog, reusing its text view and its last tag.
 */
package com.quadalix.dialog;

import android.content.Context;

/** ProgressDialog whose text can follow an upload. */
public class RoundProgressDialog extends ProgressDialog {

	public RoundProgressDialog(Context context, CancelListener listener) {
		super(context, listener);
	}

	/** Shows (or keeps showing) the dialog with a new text. */
	public void onShowDialog(String text) {
		showDialog(mTag, text);
	}

	/** The text followed by the bytes sent so far. */
	public void onSetProgress(int offset, String text) {
		// offset is divided by 1024 in integer math, so 1536 bytes show as 1K and anything under
		// 1024 bytes as 0K.
		mText.setText(text + " " + offset / 1024 + "K");
	}
}
