/*
 * Converts dp to pixels with the screen density, adding 0.5 so the cast rounds to the nearest;
 * e.g. 10 dp at density 1.5 gives 15.
 */
package org.team.logic;

import android.content.Context;

public class PictureLogic {

	public int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
