/*
 * Smoke test that logs in through the base class, prints the main screen's title, the user's nick
 * name and every work-grid label, and then requires at least one grid tile.
 */
package com.quadalix.cn;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.main.MainFragmentActivity;

import org.junit.Test;

/** Starts the app in Robolectric against the stand-in server, logs in and prints the main screen. */
public class AppStart extends ServerTest {

	@Test
	public void start() {
		MainFragmentActivity main = login("admin", "123456");
		GridView grid = (GridView) main.findViewById(R.id.grid_layout);
		System.out.println("主界面 " + ((TextView) main.findViewById(R.id.title_text)).getText() + " — "
				+ mApp.getUserInfo().getNick_name());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a fresh item view for each
			// position.
			System.out.println("  [" + i + "] " + ((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.item_text)).getText());
		}
		assertTrue(grid.getAdapter().getCount() > 0);
	}
}
