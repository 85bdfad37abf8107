/*
 * Robolectric tests of two custom views. CustomListView's footer must call onFootLoading only when
 * unlocked, not already loading and not reported complete. MyTextView's callback must report the
 * width left for text after padding once the view is laid out.
 */
package com.quadalix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

	@Test
	public void lockedFooterLoadsNothing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomListView list = new CustomListView(a, null);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a" }));
		// Single-element arrays let the anonymous listener change values that the test reads and
		// sets.
		int[] loads = { 0 };
		boolean[] done = { false };
		list.setOnRefreshListner(new OnRefreshListner() {
			public void onHeadLoading(boolean isExistList) {
			}

			public boolean onFootComplete() {
				return done[0];
			}

			public void onFootLoading() {
				loads[0]++;
			}
		});
		// The footer is the last adapter position, after the single row.
		View foot = list.getAdapter().getView(list.getCount() - 1, null, list);
		list.setFooterLock(true);
		foot.performClick();
		assertEquals(0, loads[0]);
		list.setFooterLock(false);
		foot.performClick();
		foot.performClick(); // still loading
		assertEquals(1, loads[0]);
		// onRefreshComplete ends the running load, so the next clicks are decided by
		// onFootComplete.
		list.onRefreshComplete();
		done[0] = true;
		foot.performClick();
		assertEquals(1, loads[0]);
		done[0] = false;
		foot.performClick();
		assertEquals(2, loads[0]);
	}

	@Test
	public void textViewReportsTextWidth() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyTextView view = new MyTextView(a, null);
		view.setPadding(10, 0, 10, 0);
		int[] width = { 0 };
		view.setCalculateLineCountCallBack((v, w) -> width[0] = w);
		a.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// Padding of 10 on each side leaves the view width minus 20.
		assertEquals(view.getWidth() - 20, width[0]);
	}
}
