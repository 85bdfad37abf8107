/*
 * Wraps Android system services for the keyboard, the status bar, running services, device ids,
 * the version code and network state, through one shared instance. The readers that can fail catch
 * the failure and return "" or 0, so callers get a value and no exception.
 */
package org.team.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/** Device helpers. */
public class AndroidSystem {

	private static AndroidSystem mSystem = new AndroidSystem();

	public static AndroidSystem getIntent() {
		return mSystem;
	}

	public void onHideInputKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for anything to
		// hide.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void setTranslucentStatus(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public boolean isServiceStarted(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running services and compares full class names, so className must be
		// the fully qualified name.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(100)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The subscriber id, "" when it cannot be read. */
	public String getimsi(Context context) {
		try {
			// Needs the phone-state permission; without it, or when the id is null, the result is
			// "".
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public int getiVersionCode(Context context) {
		try {
			// 0 when the package info cannot be read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The wifi MAC address, "" when it cannot be read. */
	public String getLocalMacAddress(Context context) {
		try {
			// Read through the application context's WifiManager; a null address or any failure
			// gives "".
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** 0 no network, 1 mobile, 4 wifi. */
	public int getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one not connected, gives 0; wifi gives 4 and every other connected
		// type gives 1.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
	}
}
