/*
 * Shows short toasts; getToast wraps the given context in a new instance on every call.
 */
package org.team.log;

import android.content.Context;
import android.widget.Toast;

public class TeamToast {

	private Context mContext;

	/**
	 * Private, so instances only come from getToast.
	 */
	private TeamToast(Context mContext) {
		this.mContext = mContext;
	}

	public static TeamToast getToast(Context mContext) {
		return new TeamToast(mContext);
	}

	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
