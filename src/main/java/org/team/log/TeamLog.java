/*
 * Writes an error-level line to the Android log under the given tag.
 */
package org.team.log;

import android.util.Log;

public class TeamLog {

	public static void showErrorLog(String tag, String msg) {
		Log.e(tag, msg);
	}
}
