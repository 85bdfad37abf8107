/*
 * Base activity: onCreate applies the translucent status bar and pushes the activity onto
 * getExitOrAnnul()'s stack, and onDestroy pops it again, so the stack tracks live screens.
 */
package com.quadalix;

import android.app.Activity;
import android.os.Bundle;

import org.team.data.TeamApplication;
import org.team.system.AndroidSystem;

/**
 * Base of the app's screens: keeps the activity on the application's stack while it lives.
 */
public class MyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidSystem.getIntent().setTranslucentStatus(this);
		((TeamApplication) getApplication()).getExitOrAnnul().push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TeamApplication) getApplication()).getExitOrAnnul().pop(this);
	}
}
