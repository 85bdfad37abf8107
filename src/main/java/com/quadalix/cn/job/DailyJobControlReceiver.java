/*
 * Forwards JsonClient broadcasts to DailyJobControlLogic by their integer type: 518 carries the
 * id-list reply and 519 the info-list reply, each passed on as the json string extra. Other
 * actions and types are ignored, and a missing type reads as 0.
 */
package com.quadalix.cn.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DailyJobControlReceiver extends BroadcastReceiver {
	
	private DailyJobControlLogic mLogic;
	
	protected DailyJobControlReceiver(DailyJobControlLogic mLogic) {
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.team.data.JsonClient.Action".equals(action)) {
			int type = intent.getIntExtra("org.team.data.JsonClient.type", 0);
			switch (type) {
			case 518:
				mLogic.onRevDaXianGetDailyJobControlIdList(intent.getStringExtra("org.team.data.JsonClient.json"));
				break;

			case 519:
				mLogic.onRevDaXianGetDailyJobControlInfoList(intent.getStringExtra("org.team.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}
	}

}
