/*
 * Keeps the settings of one user in a preference file named after the team and user ids; for now
 * that is the daily-job draft, read with getJobJson and replaced with saveJobJson.
 */
package org.team.system;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of one user of one team, kept in SharedPreferences. */
public class UserConfig {

	private SharedPreferences mPreferences;

	private UserConfig(Context mContext, int team_id, int user_id) {
		// Team 2001 and user 10001 give "user_config_2001_10001", so drafts of different accounts
		// do not mix.
		mPreferences = mContext.getSharedPreferences("user_config_" + team_id + "_" + user_id, Context.MODE_PRIVATE);
	}

	public static UserConfig getIntence(Context mContext, int team_id, int user_id) {
		return new UserConfig(mContext, team_id, user_id);
	}

	/** The draft of the daily job being written. */
	public String getJobJson() {
		return mPreferences.getString("job_json", "");
	}

	public void saveJobJson(String json) {
		mPreferences.edit().putString("job_json", json).commit();
	}
}
