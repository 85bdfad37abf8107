/*
 * Hosts WorkFragment in main_content_layout and opens the help and feedback screens from two text
 * buttons. The AlarmLogic singleton's receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as this activity; push is started on every creation.
 */
package com.quadalix.cn.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quadalix.MyFragmentActivity;
import com.quadalix.cn.help.SetFeedBackActivity;
import com.quadalix.cn.help.SetHelpActivity;
import com.quadalix.cn.login.AlarmLogic;
import com.daxian.riguankong.R;

/** The main screen: hosts the work page, keeps the heartbeat alarm and the push service going. */
public class MainFragmentActivity extends MyFragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_help_text).setOnClickListener(this);
		findViewById(R.id.main_feedback_text).setOnClickListener(this);
		// After a recreation the fragment manager restores the WorkFragment it already holds, so
		// adding one only on first creation avoids stacking a second page.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_content_layout, new WorkFragment()).commit();
		}
		// Registration is paired with onUnregisterReceiver in onDestroy; both go through the same
		// getInstance singleton.
		AlarmLogic.getInstance(this).onRegisterReceiver();
		AlarmLogic.getInstance(this).onStartPush();
	}

	@Override
	protected void onDestroy() {
		AlarmLogic.getInstance(this).onUnregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_help_text:
			startActivity(new Intent(this, SetHelpActivity.class));
			break;
		case R.id.main_feedback_text:
			startActivity(new Intent(this, SetFeedBackActivity.class));
			break;
		}
	}
}
