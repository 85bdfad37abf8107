/*
 * Drives the apply screen: its three tabs with their new-item flags and read marks, the title
 * filter menu, creating a request with its validation, and how read flags persist in SQLite. open
 * logs in and starts ApplyFragmentActivity from the work grid, tab and rows read each tab's list,
 * and menu picks a filter. Expected rows are written as compact strings, so one assertion covers
 * all three tabs.
 */
package com.quadalix.cn.apply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.apply.create.CreateApplyActivity;
import com.quadalix.cn.apply.data.ApplyData;
import com.quadalix.cn.apply.data.ApplyData.ApplyItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.team.data.SQLiteHelper;

public class ApplyTest extends ServerTest {

	private static final int[] TABS = { R.id.apply_i_approval_layout, R.id.apply_i_apply_layout, R.id.apply_i_copy_layout };
	private static final int[] FLAGS = { R.id.apply_i_approval_new_flag, R.id.apply_i_apply_new_flag, R.id.apply_i_copy_new_flag };

	/** Logs in and opens the apply screen from its work grid tile; waits for the 1030 reply. */
	private ApplyFragmentActivity open(String account) {
		GridView grid = (GridView) login(account, "123456").findViewById(R.id.grid_layout);
		// Position 4 of the work grid is the apply tile; the check below makes sure the started
		// intent targets ApplyFragmentActivity.
		grid.performItemClick(null, 4, 4);
		Intent intent = shadowOf((android.app.Activity) grid.getContext()).getNextStartedActivity();
		assertEquals(ApplyFragmentActivity.class.getName(), intent.getComponent().getClassName());
		ApplyFragmentActivity a = Robolectric.buildActivity(ApplyFragmentActivity.class, intent).setup().get();
		// Lists 0 and 1 are filled from the server reply, so either one being non-empty means the
		// data has arrived.
		idleUntil(() -> mApp.getApplyData().getList(0).size() + mApp.getApplyData().getList(1).size() > 0);
		return a;
	}

	/** Clicks the tab and returns its list. */
	private static ListView tab(ApplyFragmentActivity a, int kind) {
		a.findViewById(TABS[kind]).performClick();
		idleFor(50);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so kind
		// doubles as the page position.
		return ((ApplyListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + kind)).getListView();
	}

	private static String rows(ApplyFragmentActivity a) {
		StringBuilder s = new StringBuilder();
		for (int kind = 0; kind < 3; kind++) {
			ListView list = tab(a, kind);
			// Per tab: "*" if its new flag shows, the tab index and a colon, then each row's
			// reason with "*" when unread and a comma; e.g. "*1:版本上线*, " is tab 1 flagged with one
			// unread row.
			s.append(a.findViewById(FLAGS[kind]).getVisibility() == View.VISIBLE ? "*" : "").append(kind).append(':');
			for (int i = 0; i < list.getCount(); i++) {
				ApplyItem item = (ApplyItem) list.getItemAtPosition(i);
				s.append(item.mReason).append(item.mIsRead == 0 ? "*" : "").append(',');
			}
			s.append(' ');
		}
		return s.toString();
	}

	private static void menu(ApplyFragmentActivity a, int index) {
		a.findViewById(R.id.apply_title_layout).performClick();
		PopupWindow w = shadowOf(a.getApplication()).getLatestPopupWindow();
		((ListView) w.getContentView().findViewById(R.id.ui_menu_list)).performItemClick(null, index, index);
		// Index 0 is checked against a fixed title, the other indexes against the apply_title
		// string array.
		assertEquals(index == 0 ? "考勤审批" : a.getResources().getStringArray(R.array.apply_title)[index],
				((TextView) a.findViewById(R.id.apply_title)).getText().toString());
	}

	@Test
	public void tabsFlagsAndFilter() {
		ApplyFragmentActivity a = open("zhangsan");
		assertEquals("0: *1:版本上线*, *2:忘记打卡*, ", rows(a));
		// Opening the only copy-tab row marks it read, which also hides that tab's flag, as the
		// next assertion shows.
		tab(a, 2).performItemClick(null, 0, 0);
		assertEquals("0: *1:版本上线*, 2:忘记打卡, ", rows(a));
		// Filters 5 and 4 each keep only one of the two rows; filter 0 shows both again.
		menu(a, 5);
		assertEquals("0: *1: 2:忘记打卡, ", rows(a));
		menu(a, 4);
		assertEquals("0: *1:版本上线*, 2: ", rows(a));
		menu(a, 0);
		assertEquals("0: *1:版本上线*, 2:忘记打卡, ", rows(a));
	}

	private void pick(CreateApplyActivity c, int id, int addYears) {
		c.findViewById(id).performClick();
		View menu = shadowOf(c.getApplication()).getLatestPopupWindow().getContentView();
		DatePicker d = (DatePicker) menu.findViewById(R.id.ui_date_picker);
		d.updateDate(d.getYear() + addYears, d.getMonth(), d.getDayOfMonth());
		menu.findViewById(R.id.ui_menu_ok_text).performClick();
	}

	private void send(CreateApplyActivity c, String toast) {
		c.findViewById(R.id.complete_text).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createApply() {
		ApplyFragmentActivity a = open("zhangsan");
		a.findViewById(R.id.create_text).performClick();
		((ListView) shadowOf(mApp).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		CreateApplyActivity c = Robolectric.buildActivity(CreateApplyActivity.class, intent).setup().get();
		assertEquals("请假", ((TextView) c.findViewById(R.id.apply_create_title)).getText().toString());
		send(c, "请输入申请事由");
		((EditText) c.findViewById(R.id.apply_reason_edit)).setText("看病");
		// The toasts show the validation order: reason first, then both times, then end later than
		// start.
		send(c, "请选择开始和结束时间");
		pick(c, R.id.apply_start_text, 0);
		pick(c, R.id.apply_end_text, 0);
		// Start and end picked unchanged are equal, and equal times are refused; moving the end
		// one year later passes.
		send(c, "结束时间须晚于开始时间");
		pick(c, R.id.apply_end_text, 1);
		c.findViewById(R.id.complete_text).performClick();
		idleUntil(c::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ApplyFragmentActivity.ResultCode_Create, shadowOf(c).getResultCode());
		// The two activities were built separately, so the result is handed to the list screen by
		// hand.
		shadowOf(a).receiveResult(intent, shadowOf(c).getResultCode(), null);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		idleUntil(() -> tab(a, 1).getCount() == 2);
		assertEquals("0: *1:看病,版本上线*, *2:忘记打卡*, ", rows(a));
		ApplyFragmentActivity admin = open("admin");
		// As admin, the new request joins the two requests already on the server in list 0, all
		// three unread.
		idleUntil(() -> mApp.getApplyData().getList(0).size() == 3);
		assertEquals("*0:看病*,版本上线*,忘记打卡*, 1: 2: ", rows(admin));
	}

	@Test
	public void readFlagKeptUntilApplyChanges() {
		SQLiteHelper db = mApp.getSQLiteHelper();
		ApplyItem item = new ApplyItem();
		item.mKind = 2;
		item.mApplyId = 9;
		ArrayList<ApplyItem> list = new ArrayList<ApplyItem>(Arrays.asList(item));
		ApplyData data = new ApplyData();
		db.insertApplyList(mApp, 1, 2, list);
		db.queryApprovalList(mApp, 1, 2, data);
		// Marks the stored copy read through the row id that the query filled in.
		db.updateApplyRead(mApp, data.getList(2).get(0).mRowId);
		db.insertApplyList(mApp, 1, 2, list);
		// Re-inserting the unchanged item keeps its read mark, so no kind counts as unread.
		assertEquals("[0, 0, 0]", Arrays.toString(db.queryApprovalNotRead(mApp, 1, 2)));
		item.mUpdateTime = 1;
		db.insertApplyList(mApp, 1, 2, list);
		// A changed mUpdateTime makes the item unread again; the array counts unread rows per
		// kind, here at index 2.
		assertEquals("[0, 0, 1]", Arrays.toString(db.queryApprovalNotRead(mApp, 1, 2)));
		// Rows are kept per pair of ids, so the same data queried for the pair (1, 3) shows
		// nothing.
		assertEquals("[0, 0, 0]", Arrays.toString(db.queryApprovalNotRead(mApp, 1, 3)));
	}
}
