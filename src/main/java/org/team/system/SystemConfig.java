/*
 * Wraps the app-wide preference file "system_config" with typed getters and setters for a login
 * flag, an experience flag and a server host override. Each setter calls commit, which writes
 * synchronously, so a value set just before a screen starts can already be read there.
 */
package org.team.system;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide settings kept in SharedPreferences. */
public class SystemConfig {

	private SharedPreferences mPreferences;

	private SystemConfig(Context mContext) {
		mPreferences = mContext.getApplicationContext().getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on every call; all of them read and write the same preference file.
	 */
	public static SystemConfig getIntence(Context mContext) {
		return new SystemConfig(mContext);
	}

	public boolean isLogin() {
		return mPreferences.getBoolean("is_login", false);
	}

	public void setLogin(boolean isLogin) {
		mPreferences.edit().putBoolean("is_login", isLogin).commit();
	}

	public boolean isExperience() {
		return mPreferences.getBoolean("is_experience", false);
	}

	/** Host that replaces the login server's; empty when not set. */
	public String getServerHost() {
		return mPreferences.getString("server_host", "");
	}

	public void setServerHost(String host) {
		mPreferences.edit().putString("server_host", host).commit();
	}
}
