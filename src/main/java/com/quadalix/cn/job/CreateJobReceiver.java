/*
 * Passes replies from the JSON client broadcast to CreateJobLogic, choosing them by the type
 * extra.
 */
package com.quadalix.cn.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CreateJobReceiver extends BroadcastReceiver {

    private CreateJobLogic mLogic;

    protected CreateJobReceiver(CreateJobLogic mLogic) {
        this.mLogic = mLogic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("org.team.data.JsonClient.Action".equals(intent.getAction())) {
            // A missing type reads as 0 and is ignored, like any type other than 517.
            int type = intent.getIntExtra("org.team.data.JsonClient.type", 0);
            switch (type) {
                // Reply to creating a daily job control
                case 517:
                    // The reply JSON is passed on unchanged; CreateJobLogic parses it.
                    mLogic.onRevDaXianCreateDailyJobControl(intent.getStringExtra("org.team.data.JsonClient.json"));
                    break;
                default:
                    break;
            }
        }
    }

}
