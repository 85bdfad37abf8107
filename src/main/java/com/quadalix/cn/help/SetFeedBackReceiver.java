/*
 * Passes JsonClient broadcasts of type 1010 on to SetFeedBackLogic.onRevProblemReport together
 * with their json extra, and ignores every other action or type.
 */
package com.quadalix.cn.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetFeedBackReceiver extends BroadcastReceiver {

	private SetFeedBackLogic mLogic;

	protected SetFeedBackReceiver(SetFeedBackLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing type extra reads as 0, which never matches, so such broadcasts are dropped.
		if ("org.team.data.JsonClient.Action".equals(intent.getAction())
				&& intent.getIntExtra("org.team.data.JsonClient.type", 0) == 1010) {
			mLogic.onRevProblemReport(intent.getStringExtra("org.team.data.JsonClient.json"));
		}
	}
}
