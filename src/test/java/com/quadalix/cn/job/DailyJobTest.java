/*
 * Drives the daily-job list with its filters and footer, job creation with draft, picture and
 * file, the job file views, and how the job table keeps details in SQLite. open logs in as admin,
 * waits for the three job classes and opens the list, whose first page holds j21 down to j2.
 * expect polls until the visible rows match, since pages and refreshes come in asynchronously;
 * menu and pick change the title, type and date filters through popups and picker screens.
 */
package com.quadalix.cn.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.dx.file.FileMainActivity;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.view.CustomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.team.data.SQLiteHelper;

/** Daily job list (518/519), its filters and footer, create (517) with draft, picture and file; job files. */
public class DailyJobTest extends ServerTest {

	/** Logs in as admin and opens the daily-job tile; waits for the first page (seed: j1..j21). */
	private DailyJobControlActivity open() {
		GridView grid = login("admin", "123456").findViewById(R.id.grid_layout);
		idleUntil(() -> mApp.getJobClassData().getJobClassListSize() == 3);
		grid.performItemClick(null, 1, 1);
		DailyJobControlActivity a = next((Activity) grid.getContext(), DailyJobControlActivity.class);
		// The first page holds 20 jobs, newest first; j1 only comes with the next page.
		expect(a, "j21,j20,j19,j18,j17,j16,j15,j14,j13,j12,j11,j10,j9,j8,j7,j6,j5,j4,j3,j2,");
		return a;
	}

	private static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The contents of the shown jobs. */
	private static String rows(Activity a) {
		ListView l = a.findViewById(R.id.data_list);
		StringBuilder s = new StringBuilder();
		// Row 0 and the last row are not jobs; the last one is the footer clicked in
		// listFiltersAndFooter.
		for (int i = 1; i < l.getCount() - 1; i++) {
			s.append(text(row(l, i), R.id.item_content_text)).append(',');
		}
		return s.toString();
	}

	private static void expect(Activity a, String rows) {
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s in 50 ms steps; the final assertEquals reports the last rows seen
		// if they never match.
		while (!rows(a).equals(rows) && System.currentTimeMillis() < end) {
			idleFor(50);
		}
		assertEquals(rows, rows(a));
	}

	private static View popup(Activity a) {
		return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void menu(Activity a, int layout, int list, int pos) {
		a.findViewById(layout).performClick();
		((ListView) popup(a).findViewById(list)).performItemClick(null, pos, pos);
	}

	private static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Picks row of the staff (search 1) or department (search 0) picker opened from the title menu. */
	private static void pick(Activity a, int search, Class<? extends Activity> type, int row) {
		menu(a, R.id.job_title_layout, R.id.ui_menu_second_list, search);
		Activity s = next(a, type);
		((ListView) s.findViewById(R.id.data_list)).performItemClick(null, row, row);
		// Lets work posted by the picker click, up to 300 ms, run before the result is handed
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		back(a, s);
	}

	@Test
	public void listFiltersAndFooter() {
		DailyJobControlActivity a = open();
		CustomListView l = a.findViewById(R.id.data_list);
		View foot = row(l, l.getCount() - 1);
		// Clicking the footer loads the next page: j1 is added and the footer reports that there
		// is nothing more.
		foot.performClick();
		expect(a, "j21,j20,j19,j18,j17,j16,j15,j14,j13,j12,j11,j10,j9,j8,j7,j6,j5,j4,j3,j2,j1,");
		assertEquals("没有更多了", ((TextView) foot).getText().toString());
		JobData kept = new JobData();
		// The local database for the ids 2001 and 10001 keeps all 21 listed jobs, and job 1
		// carries is_get 1.
		mApp.getSQLiteHelper().queryDailyJobControl(mApp, 2001, 10001, kept);
		assertEquals(21, kept.getJobListSize());
		assertEquals(1, kept.getJobMap(1).getIs_get());

		// a job created now arrives with the next head refresh, which asks only for newer ids
		mApp.getTcpManager().onAddSendData(true, JobJsonManager.getInstance(mApp).onCreateDailyJobControl(2, "t", null, null));
		// The new job "t" comes with the head refresh, after which the list is back to 20 rows, t
		// down to j3.
		l.onRefreshHeadView(true);
		expect(a, "t,j21,j20,j19,j18,j17,j16,j15,j14,j13,j12,j11,j10,j9,j8,j7,j6,j5,j4,j3,");
		menu(a, R.id.job_title_layout, R.id.ui_menu_list, 1);
		assertEquals("我的日管控", text(a, R.id.title_text));
		// Title item 1 keeps every third job plus t; staff row 1 and department row 2 then show
		// the other two thirds.
		expect(a, "t,j21,j18,j15,j12,j9,j6,j3,");
		pick(a, 1, SearchJobActivity.class, 1);
		assertEquals("张三的日管控", text(a, R.id.title_text));
		expect(a, "j19,j16,j13,j10,j7,j4,j1,");
		pick(a, 0, SearchJobDidActivity.class, 2);
		assertEquals("技术部的日管控", text(a, R.id.title_text));
		expect(a, "j20,j17,j14,j11,j8,j5,j2,");
		menu(a, R.id.jop_type_layout, R.id.ui_menu_list, 2);
		assertEquals("周报", text(a, R.id.jop_type_text));
		// Type item 2 narrows the department view to three jobs.
		expect(a, "j17,j14,j11,");
		menu(a, R.id.job_title_layout, R.id.ui_menu_list, 0);
		expect(a, "t,j18,j17,j16,j15,j14,j13,j12,j11,");

		a.findViewById(R.id.jop_date_layout).performClick();
		popup(a).findViewById(R.id.menu_ok_text).performClick();
		Calendar c = Calendar.getInstance();
		// The date button shows today as year/month/day without zero padding, and with today
		// picked only t remains.
		assertEquals(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH),
				text(a, R.id.jop_date_text));
		expect(a, "t,");
		a.findViewById(R.id.jop_date_layout).performClick();
		popup(a).findViewById(R.id.all_date_text).performClick();
		assertEquals("全部日期", text(a, R.id.jop_date_text));
		// "All dates" brings back the rows shown before the date filter.
		expect(a, "t,j18,j17,j16,j15,j14,j13,j12,j11,");
	}

	private static CreateJobActivity create(Activity a) {
		a.findViewById(R.id.menu_image).performClick();
		return next(a, CreateJobActivity.class);
	}

	@Test
	public void createWithDraftPictureAndFile() throws Exception {
		DailyJobControlActivity a = open();
		CreateJobActivity c = create(a);
		c.findViewById(R.id.complete_text).performClick();
		// Validation order: content first, then a job class.
		assertEquals("请输入日管控内容", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.content_edit)).setText("周会纪要");
		c.findViewById(R.id.complete_text).performClick();
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.job_class_layout).performClick();
		((ListView) popup(c).findViewById(R.id.data_list)).performItemClick(null, 1, 1);
		// Leaving with back keeps content and class as a draft, which the next create screen
		// restores.
		c.findViewById(R.id.back_image).performClick();

		c = create(a);
		assertEquals("周会纪要", text(c, R.id.content_edit));
		assertEquals("周报", text(c, R.id.job_class_text));
		c.findViewById(R.id.add_pic_text).performClick();
		((ListView) popup(c).findViewById(R.id.ui_menu_list)).performItemClick(null, 0, 0);
		Intent album = shadowOf(c).getNextStartedActivity();
		File pic = new File(c.getFilesDir(), "p.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(pic.getPath());
		// 52226 with Key_SelectedPicUrls is the album result the create screen takes; the test
		// supplies one JPEG path.
		shadowOf(c).receiveResult(album, 52226, new Intent().putStringArrayListExtra("Key_SelectedPicUrls", picked));
		try (FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), "plan.doc"))) {
			out.write("plan".getBytes());
		}
		c.findViewById(R.id.add_file_text).performClick();
		FileMainActivity f = next(c, FileMainActivity.class);
		ListView files = f.findViewById(R.id.file_list);
		for (int i = 0; i < files.getCount(); i++) {
			if (text(row(files, i), R.id.file_name_text).equals("plan.doc")) {
				// Passes the inflated row so the picker's click handler gets a view.
				files.performItemClick(row(files, i), i, 0);
			}
		}
		f.findViewById(R.id.submit_text).performClick();
		back(c, f);
		c.findViewById(R.id.complete_text).performClick();
		idleUntil(c::isFinishing);
		// 12018 is the success code; handed back to the list, it puts the new job at the top.
		assertEquals(12018, shadowOf(c).getResultCode());
		back(a, c);
		expect(a, "周会纪要,j21,j20,j19,j18,j17,j16,j15,j14,j13,j12,j11,j10,j9,j8,j7,j6,j5,j4,j3,j2,");
		View first = row((ListView) a.findViewById(R.id.data_list), 1);
		assertEquals("周报", text(first, R.id.item_lebel_text));
		assertEquals("plan.doc", text(first, R.id.file_name_text));
		assertEquals(View.VISIBLE, first.findViewById(R.id.one_pic_image).getVisibility());
		// Sending a job clears the draft, so a new create screen starts empty.
		assertEquals("", text(create(a), R.id.content_edit));
	}

	@Test
	public void rowsSharingOneHeadImageUrlAllShowIt() throws Exception {
		DailyJobControlActivity a = open();
		File head = new File(a.getFilesDir(), "head.jpg");
		try (FileOutputStream out = new FileOutputStream(head)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		for (int id = 10001; id <= 10003; id++) {
			// Staff 10001 to 10003 all get the same local image path as their head picture.
			mApp.getDepartData().getStaffMap(id).setUserUrl(head.getPath());
		}
		ListView l = a.findViewById(R.id.data_list);
		// Rebinds the visible rows so they load the new head pictures; the 500 ms idle lets the
		// loading finish.
		l.invalidateViews();
		idleFor(500);
		int rows = 0;
		for (int i = 0; i < l.getChildCount(); i++) {
			ImageView image = l.getChildAt(i).findViewById(R.id.user_head_image);
			if (image != null) {
				assertTrue(image.getDrawable() instanceof BitmapDrawable);
				// Every visible row with a head image shows the 64-pixel-wide bitmap, not only the
				// first row that asked for the path.
				assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
				rows++;
			}
		}
		assertTrue(rows > 1);
	}

	@Test
	public void jobFilesOpenListOrFile() throws Exception {
		DailyJobControlActivity a = open();
		ListView l = a.findViewById(R.id.data_list);
		row(l, 1).findViewById(R.id.file_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's content view holds the file list directly.
		ListView files = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, files.getCount());
		// The job in row 1 has two files, shown as a list; picking the second starts an activity
		// with File_name b.pdf.
		files.performItemClick(null, 1, 1);
		assertEquals("b.pdf", shadowOf(a).getNextStartedActivity().getStringExtra("File_name"));
		row(l, 2).findViewById(R.id.file_layout).performClick();
		// The job in row 2 has a single file, which opens FileRecvCheck directly.
		FileRecvCheck r = next(a, FileRecvCheck.class);
		assertEquals("c.xls", text(r, R.id.file_name_text));
		r.findViewById(R.id.open_text).performClick();
		// The open button's text changes once the file has been fetched; the started view intent
		// then points at the saved copy.
		idleUntil(() -> text(r, R.id.open_text).equals("打开文件"));
		File got = new File(shadowOf(r).getNextStartedActivity().getData().getPath());
		assertEquals("月份,完成数\n1月,12\n2月,15\n", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void listedAgainKeepsDetails() {
		SQLiteHelper db = mApp.getSQLiteHelper();
		JobData d = new JobData();
		JobItem item = d.getJobMap(5);
		item.setCtime(100);
		d.addJobList(5);
		db.insertJobList(mApp, 1, 2, d, "5");
		item.setContent("c");
		item.setIs_get(1);
		// Details such as content and is_get are stored by insertJobInfoList, separately from the
		// list insert.
		db.insertJobInfoList(mApp, 1, 2, d, "5");
		JobData again = new JobData();
		again.getJobMap(5).setClass_id(3);
		again.getJobMap(5).setCtime(100);
		again.addJobList(5);
		// Listing job 5 again with a new class id updates the class but keeps content and is_get,
		// and adds no second row.
		db.insertJobList(mApp, 1, 2, again, "5");
		JobData out = new JobData();
		db.queryDailyJobControl(mApp, 1, 2, out);
		assertEquals(1, out.getJobListSize());
		assertEquals("c 1 3", out.getJobMap(5).getContent() + " " + out.getJobMap(5).getIs_get() + " " + out.getJobMap(5).getClass_id());
		// queryDailyJobControlTime returns the stored ctime 100 for the pair (1, 2) and 0 for a
		// pair with no jobs.
		assertEquals(100, db.queryDailyJobControlTime(mApp, 1, 2));
		assertEquals(0, db.queryDailyJobControlTime(mApp, 1, 3));
	}
}
