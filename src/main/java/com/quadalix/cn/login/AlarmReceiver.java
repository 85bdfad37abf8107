/*
 * Forwards system broadcasts to the AlarmLogic singleton: each minute tick sends a heartbeat, and
 * a clock change or a connectivity change goes to its own handler. Other actions are ignored.
 */
package com.quadalix.cn.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AlarmLogic mLogic = AlarmLogic.getInstance(context);
		if (Intent.ACTION_TIME_TICK.equals(action)) {
			mLogic.onSendHeartbeat();
		} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			mLogic.onTimeChanged();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			mLogic.onNetworkInfoState();
		}
	}
}
