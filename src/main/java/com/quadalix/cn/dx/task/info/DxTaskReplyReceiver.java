/*
 * Passes the client's 1021 broadcast (reply sent) to DxTaskReplyLogic; broadcasts with any other
 * action or type are ignored.
 */
package com.quadalix.cn.dx.task.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DxTaskReplyReceiver extends BroadcastReceiver {

	private DxTaskReplyLogic mLogic;

	protected DxTaskReplyReceiver(DxTaskReplyLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is checked first, so other broadcasts are dropped before their extras are
		// read.
		if ("org.team.data.JsonClient.Action".equals(intent.getAction())) {
			switch (intent.getIntExtra("org.team.data.JsonClient.type", 0)) {
			case 1021:
				mLogic.onRevDaXianCreateTaskReply(intent.getStringExtra("org.team.data.JsonClient.json"));
				break;
			}
		}
	}

}
