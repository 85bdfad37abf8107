/*
 * A multiple-choice AlertDialog whose checked state lives in this object, so each opening starts
 * from the last choice. Confirming builds a string of the checked options in the order of radios
 * and passes it, with the caller's tag, to the listener.
 */
package com.quadalix.cn.dx.task.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Multiple-choice list dialog. The choice is kept between openings; confirming reports the
 * checked options joined by ",".
 */
public class MultiSelectMenu {

	public interface OnMultiSelectListener {
		void onMultiSelect(String tag, String radio);
	}

	private Activity mActivity;
	private String title;
	private String[] radios;
	/**
	 * Sized to radios and shared with the dialog, which reads it as the initial state.
	 */
	private boolean[] checked;
	private OnMultiSelectListener listener;

	public MultiSelectMenu(Activity mActivity, String title, String[] radios, OnMultiSelectListener listener) {
		this.mActivity = mActivity;
		this.title = title;
		this.radios = radios;
		this.checked = new boolean[radios.length];
		this.listener = listener;
	}

	public void onShowMenu(final String tag) {
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setMultiChoiceItems(radios, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Stored at each tap, so closing with the negative button does not undo
						// the taps.
						checked[which] = isChecked;
					}
				}).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder buffer = new StringBuilder();
						for (int i = 0; i < radios.length; i++) {
							if (checked[i]) {
								// Example: with radios {"A","B","C"} and B and C checked, the
								// result is "B,C"; with none checked it is the empty string.
								buffer.append(buffer.length() > 0 ? "," : "").append(radios[i]);
							}
						}
						listener.onMultiSelect(tag, buffer.toString());
					}
				}).show();
	}

}
