/*
 * Shows the groups' team names as an AlertDialog list and passes the tapped LoginItem to the
 * listener. names is built in list order, so the dialog position is also the index into mItems.
 */
package com.quadalix.cn.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/** Lets the user pick one of the groups the login server offers. */
class LoginMenu {

	private Context mContext;
	private OnMenuItemClickListener mListener;

	public interface OnMenuItemClickListener {
		void OnMenuItemClick(LoginItem item);
	}

	public LoginMenu(Context mContext, OnMenuItemClickListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
	}

	public void onShowMenu(final ArrayList<LoginItem> mItems) {
		String[] names = new String[mItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mItems.get(i).getTeam_name();
		}
		new AlertDialog.Builder(mContext).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position; it reads from the same list the names came
				// from.
				mListener.OnMenuItemClick(mItems.get(which));
			}
		}).show();
	}
}
