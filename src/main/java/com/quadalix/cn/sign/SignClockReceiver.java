/*
 * Forwards broadcasts to SignClockLogic. JSON client replies of type 521 go to onRevUserWorkSigned
 * with their json extra, other types are dropped, and location broadcasts pass the whole intent to
 * onRevGetLocation.
 */
package com.quadalix.cn.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SignClockReceiver extends BroadcastReceiver{
	
	private SignClockLogic mLogic;
	
	public SignClockReceiver(SignClockLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.team.data.JsonClient.Action".equals(intent.getAction())) {
			switch (intent.getIntExtra("org.team.data.JsonClient.type", 0)) {
			case 521:
				mLogic.onRevUserWorkSigned(intent.getStringExtra("org.team.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}else if ("org.team.data.Location.Action".equals(intent.getAction())) {
			mLogic.onRevGetLocation(intent);
		}
	}

}
