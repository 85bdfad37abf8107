/*
 * A single-choice AlertDialog: a tap reports the menu's title and the tapped option to the
 * listener, and the dialog closes.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Single-choice list dialog; a tap reports the option and closes it.
 */
public class RadioMenu {

	public interface OnRadioMenuListener {
		void onRadio(String title, String radio);
	}

	private Activity mActivity;
	private String title;
	private String[] radios;
	private OnRadioMenuListener listener;

	public RadioMenu(Activity mActivity, String title, String[] radios, OnRadioMenuListener listener) {
		this.mActivity = mActivity;
		this.title = title;
		this.radios = radios;
		this.listener = listener;
	}

	public void onShowMenu(String tag) {
		new AlertDialog.Builder(mActivity).setTitle(title).setItems(radios, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener receives the menu's title rather than the tag passed to onShowMenu.
				listener.onRadio(title, radios[which]);
			}
		}).show();
	}

}
