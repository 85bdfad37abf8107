/*
 * Exercises task creation from templates, the task info screen and replies against TeamServer. A
 * test opens the task list as admin once, picks a template from its create dialog, fills the
 * header with receiver, deadline and name, fills the template's field views and submits; the list
 * then opens the new task's info screen. Every activity is built on its own, so helpers hand each
 * child's result back to its parent by hand, and field(i) reads the i-th field view of a screen.
 */
package com.quadalix.cn.dx.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.dx.file.FileMainActivity;
import com.quadalix.cn.file.WordItem;
import com.quadalix.cn.dx.task.create.CreateDxTaskActivity;
import com.quadalix.cn.dx.task.create.CreateView;
import com.quadalix.cn.dx.task.create.CreateViewDate;
import com.quadalix.cn.dx.task.create.CreateViewTime;
import com.quadalix.cn.dx.task.create.DxTaskLeaderActivity;
import com.quadalix.cn.dx.task.info.DxTaskInfoActivity;
import com.quadalix.cn.dx.task.info.DxTaskReplyActivity;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.cn.micro_collaboration.MicroSeletecdUser;
import com.quadalix.cn.pic.WatermarkActivity;
import com.quadalix.view.UserNameClickableSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Task templates, create, info and reply screens against the stand-in server (messages 1020-1023). */
public class DxTaskTest extends ServerTest {

	/**
	 * Created by the first open call of a test and reused, so later templates open from the same
	 * list screen.
	 */
	private DxTaskActivity mList;

	/** Logs in as admin (once) and opens the create screen of the template at index which. */
	private CreateDxTaskActivity open(int which) {
		if (mList == null) {
			login("admin", "123456");
			mList = Robolectric.buildActivity(DxTaskActivity.class).setup().get();
		}
		mList.findViewById(R.id.create_text).performClick();
		// which is the template's index in the create dialog; 0 and 1 are the two templates
		// checked in templatesBuildTheirFieldViews.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(mList, CreateDxTaskActivity.class);
	}

	/** Hands the result of to back to from, which started it. */
	private static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private static void row(AdapterView<?> list, int pos) {
		// Passes an inflated row view rather than null, so a click handler that reads the clicked
		// view gets one.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Looks up from the decor view, so any view in the activity's window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static View field(Activity a, int i) {
		// The i-th child of container_layout is the view of the template's i-th field, on both the
		// create and the info screens.
		return ((ViewGroup) a.findViewById(R.id.container_layout)).getChildAt(i);
	}

	/** Clicks v and confirms the date picker it opens on the given year. */
	private static void pick(View v, int year) {
		v.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		DatePicker d = menu.findViewById(R.id.ui_date_picker);
		// Sets the year outright, keeping the picker's month and day.
		d.updateDate(year, d.getMonth(), d.getDayOfMonth());
		menu.findViewById(R.id.ui_menu_ok_text).performClick();
	}

	private static void receiver(CreateDxTaskActivity c) {
		c.findViewById(R.id.task_receiver_layout).performClick();
		DxTaskLeaderActivity leader = next(c, DxTaskLeaderActivity.class);
		// Row 1 of the leader list is the receiver the submit check later expects after the arrow
		// on the info screen.
		row((ListView) leader.findViewById(R.id.data_list), 1);
		// Lets delayed work posted by the click, up to 300 ms, run before the picker's result is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		back(c, leader);
	}

	private static void head(CreateDxTaskActivity c, String name) {
		receiver(c);
		// 2098 keeps the deadline after the start time; createRefusesIncompleteForm shows that a
		// past year is refused.
		pick(c.findViewById(R.id.task_end_time_layout), 2098);
		((EditText) c.findViewById(R.id.task_name_edit)).setText(name);
	}

	/** Sends the form; the 12028 result puts the task on the list, whose row opens its info screen. */
	private DxTaskInfoActivity submit(CreateDxTaskActivity c) {
		c.findViewById(R.id.create_text).performClick();
		idleUntil(c::isFinishing);
		// Only this result code is accepted; handed to the list, it makes the new task appear as
		// row 0.
		assertEquals(12028, shadowOf(c).getResultCode());
		back(mList, c);
		row((ListView) mList.findViewById(R.id.task_list), 0);
		DxTaskInfoActivity info = next(mList, DxTaskInfoActivity.class);
		// The info screen fills in asynchronously; equal titles mean the task has arrived.
		idleUntil(() -> text(info, R.id.task_title_text).equals(text(c, R.id.task_name_edit)));
		assertEquals("管理员 → 张三", text(info, R.id.task_name_text));
		return info;
	}

	/** Picks plan.doc (written to the files folder) in the file picker from started. */
	private static void pickFile(Activity from) throws Exception {
		// Written to the app's files folder, where the file picker below lists it.
		try (FileOutputStream out = new FileOutputStream(new File(from.getFilesDir(), "plan.doc"))) {
			out.write("plan".getBytes());
		}
		FileMainActivity f = next(from, FileMainActivity.class);
		ListView list = f.findViewById(R.id.file_list);
		// Clicks every row named plan.doc; the loop does not stop at the first match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list), R.id.file_name_text).equals("plan.doc")) {
				row(list, i);
			}
		}
		f.findViewById(R.id.submit_text).performClick();
		back(from, f);
	}

	/** The laid-out child at position of the info list (0: task fields, then the replies). */
	private static View infoRow(DxTaskInfoActivity info, int position) {
		ListView list = info.findViewById(R.id.data_list);
		// Rows exist only once the list has laid them out, so this waits for enough children.
		idleUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	@Test
	public void templatesBuildTheirFieldViews() {
		String[][] names = { { "客户名称", "拜访内容", "人数", "费用", "现场照片" }, { "项目资料", "优先级", "涉及部门", "会议时间", "交付日期" } };
		int e = R.id.item_value_edit, l = R.id.item_layout, t = R.id.item_value_text;
		int[][] ids = { { e, e, e, e, R.id.pic_grid }, { R.id.file_list, l, l, t, t } };
		for (int k = 0; k < 2; k++) {
			CreateDxTaskActivity c = open(k);
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			// getItems()[k] is the dialog item that was just clicked, so each template's label is
			// checked.
			assertEquals(k == 0 ? "客户拜访" : "项目任务", shadowOf(menu).getItems()[k].toString());
			assertEquals(5, ((ViewGroup) c.findViewById(R.id.container_layout)).getChildCount());
			for (int i = 0; i < 5; i++) {
				assertEquals(names[k][i], text(field(c, i), R.id.item_title_text));
				// Each field holds the widget its type needs: an edit text, a picture grid, a file
				// list, a choice layout or a date text.
				assertTrue(field(c, i).findViewById(ids[k][i]) != null);
				// Only the last field shows its item_line_image.
				assertEquals(i == 4, field(c, i).findViewById(R.id.item_line_image).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void createRefusesIncompleteForm() {
		CreateDxTaskActivity c = open(0);
		View send = c.findViewById(R.id.create_text), end = c.findViewById(R.id.task_end_time_layout);
		String[] prompts = { "选择执行人", "选择截止时间", "截止时间不能早于开始时间", "输入任务名称", "请填写客户名称" };
		// Each send reveals the next missing item, and the step after each prompt supplies just
		// that item.
		for (int i = 0; i < prompts.length; i++) {
			send.performClick();
			assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
			if (i == 0) {
				receiver(c);
			} else if (i < 3) {
				// Year 2001 puts the deadline in the past, which brings the third prompt; 2098
				// then clears it.
				pick(end, i == 1 ? 2001 : 2098);
			} else {
				((EditText) c.findViewById(R.id.task_name_edit)).setText("拜访");
			}
		}
		idleFor(300);
		// The last prompt asks for the first template field, which stays empty, so the screen
		// stays open.
		assertFalse(c.isFinishing());
	}

	@Test
	public void createFullTasksAndShowInfo() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma locale: the stored numbers keep their dot
		CreateDxTaskActivity c = open(0);
		head(c, "拜访A公司");
		String[] in = { "A公司", "谈合作", "3.50", "12.5" };
		for (int i = 0; i < 4; i++) {
			((EditText) field(c, i).findViewById(R.id.item_value_edit)).setText(in[i]);
		}
		field(c, 4).findViewById(R.id.item_add_image).performClick();
		// Row 1 of the add menu starts the camera with an output Uri; the test writes a 64 by 48
		// JPEG there and returns RESULT_OK.
		row((ListView) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.ui_menu_list), 1);
		Intent camera = shadowOf(c).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result the create screen opens WatermarkActivity; completing it hands
		// the picture back.
		WatermarkActivity mark = next(c, WatermarkActivity.class);
		mark.findViewById(R.id.complete_text).performClick();
		back(c, mark);
		DxTaskInfoActivity info = submit(c);
		// The task fields stay hidden until the open image is clicked, hence the wait for
		// container_layout to be shown.
		infoRow(info, 0).findViewById(R.id.info_open_image).performClick();
		idleUntil(() -> info.findViewById(R.id.container_layout).isShown());
		// Field 2 drops the trailing zero of 3.50 while field 3 always shows two decimals, both
		// with a dot even under the comma locale.
		String[] out = { "A公司", "谈合作", "3.5", "12.50" };
		for (int i = 0; i < 4; i++) {
			assertEquals(out[i], text(field(info, i), R.id.item_value_text));
		}
		assertEquals(1, ((AdapterView<?>) field(info, 4).findViewById(R.id.pic_grid)).getAdapter().getCount());
		// Puts the default locale back for the second template.
		Locale.setDefault(Locale.US);

		c = open(1);
		head(c, "项目一期");
		field(c, 0).findViewById(R.id.item_add_image).performClick();
		pickFile(c);
		field(c, 1).findViewById(R.id.item_layout).performClick();
		// Item 1 of the single-choice dialog shows as "中" in field 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		field(c, 2).findViewById(R.id.item_layout).performClick();
		AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(multi).clickOnItem(0);
		shadowOf(multi).clickOnItem(2);
		// Items 0 and 2 are checked and confirmed with the positive button; the field joins their
		// names with a comma.
		multi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pick(field(c, 3).findViewById(R.id.item_value_text), 2030);
		pick(field(c, 4).findViewById(R.id.item_value_text), 2031);
		String[] shown = new String[5];
		for (int i = 1; i < 5; i++) {
			shown[i] = text(field(c, i), R.id.item_value_text);
		}
		assertEquals("中", shown[1]);
		assertEquals("销售部,总经办", shown[2]);
		DxTaskInfoActivity info2 = submit(c);
		// Waits for the info list to lay out its first row before the fields are read.
		infoRow(info2, 0);
		ListView files = field(info2, 0).findViewById(R.id.file_list);
		assertEquals(1, files.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			assertEquals(shown[i], text(field(info2, i), R.id.item_value_text));
		}
	}

	@Test
	public void replyWithUsersLocationAndFile() throws Exception {
		CreateDxTaskActivity c = open(1);
		head(c, "回复任务");
		field(c, 1).findViewById(R.id.item_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DxTaskInfoActivity info = submit(c);
		info.findViewById(R.id.reply_text).performClick();
		DxTaskReplyActivity r = next(info, DxTaskReplyActivity.class);
		// A reply with no text, users, place or file is refused.
		r.findViewById(R.id.submit_text).performClick();
		assertEquals("至少有一项不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.content_edit)).setText("已到现场" + "\n.".repeat(40));
		r.findViewById(R.id.user_text).performClick();
		MicroSeletecdUser users = next(r, MicroSeletecdUser.class);
		row((ListView) users.findViewById(R.id.data_list), 1);
		row((ListView) users.findViewById(R.id.data_list), 2);
		users.findViewById(R.id.save_text).performClick();
		back(r, users);
		// The two picked users appear as "@" names in the user field.
		assertEquals("@张三@李四", text(r, R.id.user_text));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(mApp).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// The granted permission and a last known GPS fix let the map screen find 31.5, 121.25
		// without a real device.
		shadowOf((LocationManager) mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		r.findViewById(R.id.location_text).performClick();
		LocationMapActivity map = next(r, LocationMapActivity.class);
		idleUntil(() -> text(map, R.id.location_text).startsWith("31.5"));
		map.findViewById(R.id.submit_text).performClick();
		back(r, map);
		r.findViewById(R.id.add_file_text).performClick();
		pickFile(r);
		r.findViewById(R.id.submit_text).performClick();
		idleUntil(r::isFinishing);
		assertEquals(12022, shadowOf(r).getResultCode());
		back(info, r);

		View reply = infoRow(info, 2);
		idleUntil(() -> text(reply, R.id.content_text).startsWith("已到现场"));
		Spanned content = (Spanned) ((TextView) reply.findViewById(R.id.content_text)).getText();
		// The picked users are appended after the text as " @name" each, with a trailing space,
		// and both names become clickable spans.
		assertEquals("已到现场" + "\n.".repeat(40) + " @张三 @李四 ", content.toString());
		assertEquals(2, content.getSpans(0, content.length(), UserNameClickableSpan.class).length);
		assertEquals("31.5,121.25", text(reply, R.id.location_text));
		assertEquals("plan.doc", text(reply, R.id.file_name_text));
		fix.setLatitude(22.5); // the device is elsewhere now: the reply's own place is shown
		shadowOf((LocationManager) mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		reply.findViewById(R.id.location_text).performClick();
		LocationMapActivity place = next(info, LocationMapActivity.class);
		idleFor(300);
		assertEquals("31.5,121.25", text(place, R.id.location_text));
		reply.findViewById(R.id.shrink_text).performClick();
		idleFor(100);
		// The shrink control scrolls the list so that the reply at position 2 is the first visible
		// row.
		assertEquals(2, ((ListView) info.findViewById(R.id.data_list)).getFirstVisiblePosition());
	}

	@Test
	public void editedFieldsKeepStoredDatesAndShowAnEmptiedFileList() throws Exception {
		CreateDxTaskActivity c = open(1);
		field(c, 0).findViewById(R.id.item_add_image).performClick();
		pickFile(c);
		ListView files = field(c, 0).findViewById(R.id.file_list);
		idleUntil(() -> files.getChildCount() == 1);
		field(c, 0).findViewById(R.id.item_add_image).performClick();
		// Result 12019 with an empty FileList removes the picked file, and the list ends with no
		// rows.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), 12019,
				new Intent().putParcelableArrayListExtra("FileList", new ArrayList<WordItem>()));
		idleFor(100);
		assertEquals(0, files.getChildCount());

		FieldItem date = new FieldItem();
		date.setIs_need(1);
		String[] stored = { "2030-05-06", "2030-05-06 08:30" };
		for (int i = 0; i < 2; i++) {
			DxTaskFieldItem saved = new DxTaskFieldItem();
			saved.setFvalue(stored[i]);
			LinearLayout box = new LinearLayout(c);
			// Built from saved values, both the date and the date-time view report the field as
			// required and return the stored value unchanged.
			CreateView view = i == 0 ? new CreateViewDate(c, box, date, saved, true) : new CreateViewTime(c, box, date, saved, true);
			assertTrue(view.isCreateNeed());
			assertEquals(stored[i], view.getDxTaskFieldItem().getFvalue());
		}
	}

	@Test
	public void numberAndMoneyKeepTwoDecimalsAndMaximum() {
		CreateDxTaskActivity c = open(0);
		// Fields 2 and 3 are the number and money fields of template 0.
		for (int i = 2; i < 4; i++) {
			EditText edit = field(c, i).findViewById(R.id.item_value_edit);
			// Pairs of input and resulting text: "012.345" loses the leading zero and is cut, not
			// rounded, to 12.34; "100000000" is refused and the previous 12.34 stays; 99999999.99
			// fits; a lone "." becomes "0.".
			String[][] cases = { { "012.345", "12.34" }, { "100000000", "12.34" }, { "99999999.99", "99999999.99" }, { ".", "0." } };
			for (String[] s : cases) {
				edit.setText(s[0]);
				assertEquals(s[1], edit.getText().toString());
			}
		}
	}
}
