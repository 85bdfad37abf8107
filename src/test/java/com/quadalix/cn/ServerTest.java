package com.quadalix.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.daxian.riguankong.R;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.team.server.TeamServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.team.data.TeamApplication;
import org.team.system.SystemConfig;

/** Base of the job tests: the stand-in server runs in-process and the app's server setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * Classes whose static reference fields are nulled before each test, so no instance bound to a
	 * previous Application survives into the next one.
	 */
	private static final String[] SINGLETONS = { "com.quadalix.imageloader.ImageLoader",
			"com.quadalix.cn.sign.WorkDayConfig", "com.quadalix.cn.job.JobJsonManager",
			"com.quadalix.cn.apply.data.ApplyModel", "com.quadalix.cn.login.AlarmLogic",
			"com.quadalix.cn.main.WorkInfoLogic", "com.quadalix.cn.dx.task.DxTaskJsonManager" };

	protected TeamServer mServer;
	protected TeamApplication mApp;

	@Before
	public void startServer() throws Exception {
		// Each test gets a new Application: singletons of the last one are dropped.
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				// Final fields cannot be set this way and primitive fields reject null, so only
				// non-final static object references are cleared.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		mServer = TeamServer.start();
		mServer.reset();
		mApp = (TeamApplication) RuntimeEnvironment.getApplication();
		// Must run before any login so that the app connects to the local server.
		SystemConfig.getIntence(mApp).setServerHost("127.0.0.1");
	}

	@After
	public void closeTcp() {
		mApp.getTcpManager().onDestroyTcp();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void idleUntil(BooleanSupplier condition) {
		// Fifteen-second deadline; fail throws an AssertionError, which also ends the loop.
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before any idling, so a condition that already holds returns at
		// once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the server and network threads time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Built on idleUntil, so any wait longer than its 15 s deadline fails with "timed out".
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	protected LoginActivity fillLogin(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_text).performClick();
		return login;
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	protected MainFragmentActivity login(String account, String password) {
		LoginActivity login = fillLogin(account, password);
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		// The team data (1007) has arrived once the staff list holds the user
		idleUntil(() -> mApp.getDepartData().getStaffList().contains(mApp.getUserInfo().getUserId()));
		return main;
	}

	/** Starts the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the intent, so repeated calls walk through the activities that from started, in
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
