/*
 * Sends login broadcasts to LoginLogic. JsonClient replies go to a handler by type (1001, 1002 or
 * 1003), push broadcasts go to onPushData and connect broadcasts go to onConnectFailed; replies of
 * any other type are dropped.
 */
package com.quadalix.cn.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginReceiver extends BroadcastReceiver {

	private LoginLogic mLogic;

	protected LoginReceiver(LoginLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.team.data.JsonClient.Action".equals(action)) {
			String json = intent.getStringExtra("org.team.data.JsonClient.json");
			// A missing type extra reads as 0 and falls to default, so the reply is ignored.
			switch (intent.getIntExtra("org.team.data.JsonClient.type", 0)) {
			case 1001:
				mLogic.onRevLogin(json);
				break;
			case 1002:
				mLogic.onRevLoginVerify(json);
				break;
			case 1003:
				mLogic.onRevExperienceUserLogin(json);
				break;
			default:
				break;
			}
		} else if ("org.team.data.Push.action".equals(action)) {
			mLogic.onPushData(intent);
		} else if ("org.team.data.Connect.Action".equals(action)) {
			mLogic.onConnectFailed();
		}
	}
}
