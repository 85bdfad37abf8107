/*
 * Passes the client's 1020 broadcast (create task) to CreateDxTaskLogic; broadcasts with any other
 * action or type are ignored.
 */
package com.quadalix.cn.dx.task.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CreateDxTaskReceiver extends BroadcastReceiver {

	private CreateDxTaskLogic mLogic;

	protected CreateDxTaskReceiver(CreateDxTaskLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is checked first, so other broadcasts are dropped before their extras are
		// read.
		if ("org.team.data.JsonClient.Action".equals(intent.getAction())) {
			switch (intent.getIntExtra("org.team.data.JsonClient.type", 0)) {
			case 1020:
				mLogic.onRevDaXianCreateTask(intent.getStringExtra("org.team.data.JsonClient.json"));
				break;
			}
		}
	}

}
