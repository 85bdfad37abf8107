/*
 * Process-wide holder of the user ids allowed to manage signs. onRevTeamData rebuilds the list
 * from each team-data reply, and isSignManagerUser checks membership; before the first reply every
 * check is false.
 */
package com.quadalix.authority;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Who may manage signs, from the team data (1007). */
public class AuthorityManager {

	private static AuthorityManager mManager = new AuthorityManager();

	private ArrayList<Integer> mSignManagerList = new ArrayList<Integer>();

	public static AuthorityManager getIntence() {
		return mManager;
	}

	public boolean isSignManagerUser(int user_id) {
		return mSignManagerList.contains(user_id);
	}

	/** Reads "sign_manager_list", an array of user ids. */
	public void onRevTeamData(String json) {
		// The list is cleared first, so a reply without the array, or with bad JSON, leaves nobody
		// as manager. A failure partway keeps the ids read so far.
		mSignManagerList.clear();
		try {
			JSONArray array = new JSONObject(json).optJSONArray("sign_manager_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				mSignManagerList.add(array.getInt(i));
			}
		} catch (Exception e) {
		}
	}
}
