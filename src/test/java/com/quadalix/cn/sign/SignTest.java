/*
 * Robolectric tests of signing in and out. The device position is faked through the shadow
 * LocationManager, and the work screen's sign buttons open SignClockActivity. Each submitted
 * record is read back from the application's sign day item once the server reply lands. The tests
 * cover matching a fix against configured points, the photo step, refusals of a double or
 * wrong-account sign, the calendar's status text, and WorkDayConfig's work day and late or early
 * rules. They also cover SignView's states for today, past and future days. mMain and mClock carry
 * the current work screen and sign screen across helper calls within one test.
 */
package com.quadalix.cn.sign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.main.MainFragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.team.logic.DateLogic;
import org.team.logic.FileLogic;

public class SignTest extends ServerTest {

	/**
	 * Name of a configured sign point that the first fix lies inside. The sign screen must show
	 * this name and store it as the sign in address.
	 */
	private static final String POINT = "大仙科技大厦";
	private MainFragmentActivity mMain;
	/**
	 * Controller of the sign screen opened last, kept so that open can destroy it before building
	 * the next one.
	 */
	private ActivityController<SignClockActivity> mClock;

	/** The device's last known fix, read by the app's LocationManager. */
	private void fix(double lat, double lng) {
		// The permission is granted on every call so the app is allowed to read the fix set below.
		shadowOf(mApp).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		ShadowLocationManager m = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
		m.setProviderEnabled("gps", true);
		m.setLastKnownLocation("gps", l);
	}

	/** Clicks a sign button of the work screen; the sign screen opens once its location shows. */
	private SignClockActivity open(int button) {
		if (mClock != null) {
			// Destroying the previous sign screen first leaves only one live SignClockActivity per
			// test, since every call builds a new one.
			mClock.destroy();
		}
		mMain.findViewById(button).performClick();
		// The intent the click started is passed to Robolectric, so the sign screen gets the
		// extras the work screen put on it.
		mClock = Robolectric.buildActivity(SignClockActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		SignClockActivity s = mClock.get();
		// The location lookup is asynchronous. Empty text means it has not finished, whether it
		// will end with a point name, coordinates or the failure prompt.
		idleUntil(() -> text(s, R.id.location_text).length() > 0);
		return s;
	}

	private static String submit(SignClockActivity s) {
		// Reset first so the returned text is this submit's toast and not an earlier one.
		ShadowToast.reset();
		s.findViewById(R.id.submit_text).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Today's record as the server sent it back (520) once signed in (out). */
	private SignItem record(boolean out) {
		// Waits for the first entry to exist and for the time of the half being checked to be
		// positive. This way a sign out wait does not return early on a record that holds only the
		// sign in.
		idleUntil(() -> mApp.getSignDayItem().getSignListSize() > 0
				&& (out ? mApp.getSignDayItem().getSignListItem(0).getSign_out_time()
						: mApp.getSignDayItem().getSignListItem(0).getSign_in_time()) > 0);
		return mApp.getSignDayItem().getSignListItem(0);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	@Test
	public void signInAtPointWithPhoto() throws Exception {
		mMain = login("admin", "123456");
		// Signing out before any sign in is refused straight from the work screen with a toast.
		mMain.findViewById(R.id.sign_out_text).performClick();
		assertEquals(mMain.getString(R.string.sign_failure_not_in_prompt), ShadowToast.getTextOfLatestToast());

		SignClockActivity s = open(R.id.sign_in_text);
		// No fix has been set yet, so the location line shows the failure prompt, and submitting
		// is refused for lacking both location and photo.
		assertEquals(s.getString(R.string.location_failure_prompt), text(s, R.id.location_text));
		assertEquals(s.getString(R.string.sign_no_loc_pic_tips), submit(s));

		// A wide point farther off (3.7 km, radius 4 km) that holds the device too: the point it lies deepest in wins.
		WorkDayConfig wdc = WorkDayConfig.getIntence(mApp);
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// The far point is added only after the current year's config has points, so it joins the
		// configured points.
		idleUntil(() -> wdc.getConfigMap(y).getLocationSize() > 0);
		LotItem far = new LotItem();
		far.setLocation("远点");
		far.setLatitude(39.95);
		far.setLongitude(116.3975);
		far.setEffective(4000);
		wdc.getConfigMap(y).addLocationItem(far);
		// Same longitude as the far point and 0.033 degrees of latitude south of it, about 3.7 km,
		// which is inside its 4000 radius.
		fix(39.9170, 116.3975);
		// Tapping the reset image reads the location again, now with the new fix.
		s.findViewById(R.id.location_rest_image).performClick();
		idleUntil(() -> text(s, R.id.location_text).equals(POINT));
		// The outside warning stays hidden because the device lies inside a point.
		assertEquals(View.INVISIBLE, shown(s.getWindow().getDecorView(), R.id.sign_warn_text));
		s.findViewById(R.id.pic_image).performClick();
		// The photo click has started a camera intent. The test writes a 64 by 48 JPEG at
		// FileLogic.PIC_FILE_TEMP and answers that intent with RESULT_OK, so the screen takes the
		// file as its photo.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(FileLogic.PIC_FILE_TEMP));
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(s.getString(R.string.sign_success_prompt), submit(s));
		// On success the screen sets result code 1020 and finishes.
		assertEquals(1020, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());

		SignItem r = record(false);
		assertEquals(POINT, r.getSign_in_addr());
		// Range 0 marks a sign made inside a point; the outside test below expects 1.
		assertEquals(0, r.getSign_in_range());
		// The photo has been uploaded, so the record holds a URL rather than the local file.
		assertTrue(r.getSign_in_urls().getBig_pic_url().startsWith("http"));
		// Sign times are seconds, hence the multiply by 1000 before formatting to the HH:mm text
		// the work screen must show.
		String time = new DateLogic(mApp).getDate(r.getSign_in_time() * 1000L, "HH:mm");
		idleUntil(() -> text(mMain, R.id.sign_in_time_text).equals(time));

		// A second sign in on the same day is refused.
		assertEquals(s.getString(R.string.sign_failure_is_in_prompt), submit(open(R.id.sign_in_text)));
	}

	@Test
	public void signOutsideCalendarAndOtherAccount() throws Exception {
		mMain = login("zhangsan", "123456");
		// A fix away from every point: the location line falls back to latitude,longitude text and
		// the outside warning shows.
		fix(39.8, 116.2);
		SignClockActivity s = open(R.id.sign_in_text);
		String addr = text(s, R.id.location_text);
		assertEquals("39.8,116.2", addr);
		assertEquals(View.VISIBLE, shown(s.getWindow().getDecorView(), R.id.sign_warn_text));
		String ok = s.getString(R.string.sign_success_prompt);
		assertEquals(ok, submit(s));
		record(false);
		// Signing out goes through open again, which destroys the sign in screen first.
		assertEquals(ok, submit(open(R.id.sign_out_text)));
		SignItem r = record(true);
		assertEquals(addr, r.getSign_in_addr());
		assertEquals(addr, r.getSign_out_addr());
		// Range 1 on both halves marks signs made outside any point.
		assertEquals(1, r.getSign_in_range());
		assertEquals(1, r.getSign_out_range());

		// The calendar shows today's record from 522 with the statuses of WorkDayConfig.
		mMain.findViewById(R.id.sign_title_text).performClick();
		SignCalendarActivity c = next(mMain, SignCalendarActivity.class);
		ViewGroup list = (ViewGroup) c.findViewById(R.id.sign_layout);
		idleUntil(() -> text(list.getChildAt(0), R.id.sign_out_location_text).equals(addr));
		View d = list.getChildAt(0);
		assertEquals(View.VISIBLE, shown(d, R.id.sign_in_warn_text));
		WorkDayConfig cfg = WorkDayConfig.getIntence(mApp);
		boolean work = cfg.isWorkDay(r.getSystem_in_time());
		// The expected text is derived from WorkDayConfig for today's record, so the check holds
		// on whatever day the test runs. On a day off it is the not-workday text.
		assertEquals(c.getString(work ? cfg.getSignInStatus(r.getSign_in_time(), r.getSystem_in_time(), r.getLate_time()).status
				: R.string.sign_not_workday), text(d, R.id.sign_in_status_text));
		assertEquals(c.getString(work ? cfg.getSignOutStatus(r.getSign_out_time(), r.getSystem_out_time(), r.getLeave_time()).status
				: R.string.sign_not_workday), text(d, R.id.sign_out_status_text));

		mMain = login("admin", "123456");
		// After zhangsan has signed today on this device, an admin sign is refused. The refusal
		// comes as a plain string rather than a resource.
		assertEquals("一天只能给一个账号打卡", submit(open(R.id.sign_in_text)));
	}

	/** 2020: Monday to Saturday, June 1 (Monday) off, Sunday June 7 worked. */
	private static final String CONFIG = "{\"work_day_config\":[{\"year\":2020,\"week_days\":[1,2,3,4,5,6],"
			+ "\"holidays\":[\"2020-06-01\"],\"work_days\":[\"2020-06-07\"]}]}";

	/** Seconds of June (day) 2020 plus minutes. */
	private static long t(int day, int min) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time so only the set fields count, and month 5 is June because
		// Calendar months start at 0. Lenient rolling turns minute 720 into 12:00. It also turns
		// day 366 into June 1 2021 and day 370 into June 5 2021.
		c.clear();
		c.set(2020, 5, day, 0, min);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void workDayRules() {
		WorkDayConfig cfg = WorkDayConfig.getIntence(mApp);
		cfg.onRevTeamData(CONFIG);
		assertFalse(cfg.isWorkDay(t(1, 720)));
		assertTrue(cfg.isWorkDay(t(2, 720)));
		// June 6 is a Saturday, a work day under week_days.
		assertTrue(cfg.isWorkDay(t(6, 720)));
		assertTrue(cfg.isWorkDay(t(7, 720)));
		// June 14 is a Sunday that is not listed in work_days.
		assertFalse(cfg.isWorkDay(t(14, 720)));
		// 2021 has no config: Monday to Friday (June 1 is a Tuesday, June 5 a Saturday).
		assertTrue(cfg.isWorkDay(t(366, 720)));
		assertFalse(cfg.isWorkDay(t(370, 720)));

		// With a 600 s allowance, signing in at 1600 (1000 + 600) is late and 1601 is an
		// exception. Signing out at 4400 (5000 - 600) is leave and 4399 is an exception.
		assertEquals(R.string.sign_status_normal, cfg.getSignInStatus(1000, 1000, 600).status);
		assertEquals(R.string.sign_status_late, cfg.getSignInStatus(1600, 1000, 600).status);
		assertEquals(R.string.sign_exception, cfg.getSignInStatus(1601, 1000, 600).status);
		assertEquals(R.string.sign_status_normal, cfg.getSignOutStatus(5000, 5000, 600).status);
		assertEquals(R.string.sign_status_leave, cfg.getSignOutStatus(4400, 5000, 600).status);
		assertEquals(R.string.sign_exception, cfg.getSignOutStatus(4399, 5000, 600).status);
	}

	@Test
	public void signViewDayStates() {
		// Loads the 2020 rules, so June 2 is a work day and June 14 a day off.
		WorkDayConfig.getIntence(mApp).onRevTeamData(CONFIG);
		SignCalendarActivity c = Robolectric.buildActivity(SignCalendarActivity.class).setup().get();
		LinearLayout l = (LinearLayout) View.inflate(c, R.layout.include_sign_view, null);
		// l is the layout this SignView fills, and the assertions read its children directly.
		SignView v = new SignView(c, l, null, SignView.one);
		SignItem i = new SignItem();
		// Set times are 09:00 and 18:00 on June 2 (minutes 540 and 1080), with 1800 s late and
		// leave allowances.
		i.setSystem_in_time(t(2, 540));
		i.setSystem_out_time(t(2, 1080));
		i.setLate_time(1800);
		i.setLeave_time(1800);
		// Today, not signed: the prompts while the pair is open, 异常 once it is closed.
		v.onSetTodayData(i, false);
		assertEquals(View.VISIBLE, shown(l, R.id.sign_in_text));
		assertEquals(View.GONE, shown(l, R.id.sign_in_status_text));
		v.onSetTodayData(i, true);
		assertEquals(View.GONE, shown(l, R.id.sign_in_text));
		assertEquals(c.getString(R.string.sign_exception), text(l, R.id.sign_in_status_text));
		// Today, signed in late from outside: the sign out prompt stays.
		i.setSign_in_time(t(2, 550));
		i.setSign_in_range(1);
		i.setSign_in_addr("A");
		v.onSetTodayData(i, false);
		assertEquals(c.getString(R.string.sign_status_late), text(l, R.id.sign_in_status_text));
		assertEquals("A", text(l, R.id.sign_in_location_text));
		assertEquals(View.VISIBLE, shown(l, R.id.sign_in_warn_text));
		assertEquals(View.VISIBLE, shown(l, R.id.sign_out_text));
		// Before today: no prompt, the missing sign out is 异常.
		v.onSetBeforeData(i);
		assertEquals(View.GONE, shown(l, R.id.sign_out_text));
		assertEquals(c.getString(R.string.sign_exception), text(l, R.id.sign_out_status_text));
		// After today: 未打卡 on a work day, 非工作日 on a day off.
		v.onSetAfterData(i);
		assertEquals(c.getString(R.string.sign_not_text), text(l, R.id.sign_in_status_text));
		// June 14 is a Sunday off under CONFIG, so a future day there shows the not-workday text.
		i.setSystem_in_time(t(14, 540));
		v.onSetAfterData(i);
		assertEquals(c.getString(R.string.sign_not_workday), text(l, R.id.sign_out_status_text));
	}
}
