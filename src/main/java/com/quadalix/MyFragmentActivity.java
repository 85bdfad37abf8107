/*
 * Same as MyActivity, for screens built on the support-library FragmentActivity: onCreate sets the
 * translucent status bar and pushes onto getExitOrAnnul(), and onDestroy pops.
 */
package com.quadalix;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import org.team.data.TeamApplication;
import org.team.system.AndroidSystem;

/**
 * Base of the app's fragment screens: keeps the activity on the application's stack while it lives.
 */
public class MyFragmentActivity extends FragmentActivity {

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
