/*
 * Shows one place and returns it to the caller. mItem is the place that submit sends back. It is
 * set from the string extras in onCreate and replaced by every LocationItem that arrives on
 * "org.team.data.Location.Action". The receiver is registered in onCreate and unregistered in
 * onDestroy, so updates only arrive while the screen exists. Submitting before any place is known
 * only shows a toast.
 */
package com.quadalix.cn.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.daxian.riguankong.R;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

/**
 * Stand-in of the map screen (no map renderer is rebuilt): shows the current place from the
 * app's LocationManager; the submit answers result 200 with
 * longitude, latitude and addressName. A place passed in (string extras latitude, longitude) is
 * shown and kept; a fix is started only when none is passed or when the refresh image is tapped.
 */
public class LocationMapActivity extends MyActivity implements View.OnClickListener {

	private TeamApplication mApp;
	private TextView location_text;
	private LocationItem mItem;
	/**
	 * A broadcast without an item leaves the last known place shown; the failure text appears only
	 * while no place has been found at all.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocationItem item = intent.getParcelableExtra("org.team.data.Location.item");
			if (item != null) {
				mItem = item;
				location_text.setText(item.getAddress());
			} else if (mItem == null) {
				location_text.setText(R.string.location_failure_prompt);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		mApp = (TeamApplication) getApplication();
		location_text = (TextView) findViewById(R.id.location_text);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.location_rest_image).setOnClickListener(this);
		findViewById(R.id.submit_text).setOnClickListener(this);
		try {
			// parseDouble throws on a missing or non-numeric extra, and the empty catch then
			// leaves mItem null, which starts a fix below. A 0 on either axis also counts as no
			// place. For example, latitude 30.5 and longitude 114.3 show "30.5,114.3" as the
			// address.
			double latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
			double longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
			if (latitude != 0 && longitude != 0) {
				mItem = new LocationItem(longitude, latitude, latitude + "," + longitude);
				location_text.setText(mItem.getAddress());
			}
		} catch (Exception e) {
		}
		// Registered before onStartLocation is called, so the receiver is already in place when a
		// fix is requested.
		registerReceiver(mReceiver, new IntentFilter("org.team.data.Location.Action"));
		if (mItem == null) {
			mApp.getLocationManager().onStartLocation();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.location_rest_image:
			// Starts a new fix; mItem and the text stay as they are until a broadcast replaces
			// them.
			mApp.getLocationManager().onStartLocation();
			break;
		case R.id.submit_text:
			if (mItem == null) {
				TeamToast.getToast(this).showToast(R.string.location_failure_prompt);
				return;
			}
			Intent data = new Intent();
			// The coordinates go back as doubles even though they came in as string extras.
			data.putExtra("longitude", mItem.getLongitude());
			data.putExtra("latitude", mItem.getLatitude());
			data.putExtra("addressName", mItem.getAddress());
			setResult(200, data);
			finish();
			break;
		}
	}
}
