/*
 * Robolectric tests of the login screen against the ServerTest server. A manager login reaches a
 * grid of tiles, each tile opens its own screen, and the account and password are remembered. A
 * staff login gets one tile fewer. Empty fields or a wrong password produce toasts, and the
 * forgot-password dialog leads to phone or email recovery. Each test builds its own LoginActivity
 * or uses the base class login helper. It then pumps the main looper with idleUntil or idleFor
 * until the asynchronous server replies have landed.
 */
package com.quadalix.cn.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.authority.AuthorityManager;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.apply.ApplyFragmentActivity;
import com.quadalix.cn.dx.task.DxTaskActivity;
import com.quadalix.cn.forgetpwd.FindPhonePwdActivity;
import com.quadalix.cn.forgetpwd.FindPwdActivity;
import com.quadalix.cn.job.DailyJobControlActivity;
import com.quadalix.cn.knowledge.KnowledgeBaseActivity;
import com.quadalix.cn.pubnotice.NewsPublicNotice;
import com.quadalix.cn.report.daily.DailyFragmentActivity;
import com.quadalix.cn.rulemanager.RuleListActivity;
import com.quadalix.cn.sign.SignManageActivity;
import com.quadalix.cn.staffstar.UserStarListActivity;
import com.quadalix.cn.track.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

	/**
	 * Screens in grid order: clicking position i must start TILES[i]. The last entry is the sign
	 * manager tile, which only the manager account gets, so staff expect TILES.length - 1 tiles.
	 */
	private static final Class<?>[] TILES = { DxTaskActivity.class, DailyJobControlActivity.class,
			DailyFragmentActivity.class, NewsPublicNotice.class, ApplyFragmentActivity.class, RuleListActivity.class,
			TrackActivity.class, KnowledgeBaseActivity.class, UserStarListActivity.class, SignManageActivity.class };

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The grid once the team data (1007) has come; the sign manager list is dropped first. */
	private GridView grid(String account, int tiles) {
		// AuthorityManager is reached through the static getIntence accessor in every test.
		// Resetting it here keeps a list left by an earlier login from changing the tile count
		// waited for below.
		AuthorityManager.getIntence().onRevTeamData("{}");
		GridView grid = (GridView) login(account, "123456").findViewById(R.id.grid_layout);
		// The adapter fills only after the team data arrives. Waiting for the exact count means a
		// wrong count fails by timeout here rather than on a half-filled grid.
		idleUntil(() -> grid.getAdapter().getCount() == tiles);
		return grid;
	}

	@Test
	public void managerLogsInToGridWhoseTilesOpenTheirScreensAndIsRemembered() {
		GridView grid = grid("admin", TILES.length);
		Activity main = (Activity) grid.getContext();
		// Position TILES.length - 1 is the last tile, and for the manager its label must be the
		// sign manager text.
		assertEquals(main.getString(R.string.sign_manager_text), ((TextView) grid.getAdapter()
				.getView(TILES.length - 1, null, grid).findViewById(R.id.item_text)).getText());
		for (int i = 0; i < TILES.length; i++) {
			// The view may be null because only position and id reach the click listener. Each
			// started intent is consumed at once, so the next pass reads its own.
			grid.performItemClick(null, i, i);
			assertEquals(TILES[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// A fresh login screen after a successful login must prefill the last account and its
		// password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", text(login, R.id.login_account_edit));
		assertEquals("123456", text(login, R.id.login_password_edit));
		EditText account = (EditText) login.findViewById(R.id.login_account_edit);
		// The edits below show that the password field follows the account: an unknown account
		// blanks it, and switching back to admin restores the saved password.
		assertTrue(account.requestFocus());
		account.setText("zhangsan");
		assertEquals("", text(login, R.id.login_password_edit));
		account.setText("admin");
		assertEquals("123456", text(login, R.id.login_password_edit));
	}

	@Test
	public void staffHasNoSignManagerTile() {
		GridView grid = grid("zhangsan", TILES.length - 1);
		// Extra idle time lets any late team data change the grid before the count is checked
		// again, so it is known to stay one tile short.
		idleFor(300);
		assertEquals(TILES.length - 1, grid.getAdapter().getCount());
		assertTrue(AuthorityManager.getIntence().isSignManagerUser(10001));
	}

	@Test
	public void emptyFieldsSendNothingWrongPasswordIsToldAndPushWithoutSavedLoginIsIgnored() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is an account and a password: empty account, empty password, then a wrong
		// password. Rows pair by index with the expected prompt in prompts.
		String[][] cases = { { "", "123456" }, { "admin", "" }, { "admin", "654321" } };
		int[] prompts = { R.string.login_account_hint, R.string.login_password_hint,
				R.string.set_user_passwd_failure_prompt };
		for (int i = 0; i < cases.length; i++) {
			// Reset so a toast left from the previous case cannot satisfy the wait below.
			ShadowToast.reset();
			login.onShowAccount(cases[i][0]);
			login.onShowPassword(cases[i][1]);
			login.findViewById(R.id.login_text).performClick();
			// Only the wrong password (case 2) reaches the stage where isShowing is true. The two
			// empty-field cases are refused before that.
			assertEquals(i == 2, login.isShowing());
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(login.getString(prompts[i]), ShadowToast.getTextOfLatestToast());
		}
		// No login was saved in this test, so a push broadcast must not start any screen from the
		// login activity.
		mApp.sendBroadcast(new Intent("org.team.data.Push.action"));
		idleFor(100);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOffersPhoneAndEmail() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Class<?>[] screens = { FindPhonePwdActivity.class, FindPwdActivity.class };
		for (int i = 0; i < 2; i++) {
			// The dialog is opened again on each pass and must list phone at item 0 and email at
			// item 1. Item 0 leads to FindPhonePwdActivity and item 1 to FindPwdActivity.
			login.findViewById(R.id.forget_pwd_text).performClick();
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ui_menu_list);
			assertEquals(login.getString(R.string.account_type_phone), list.getAdapter().getItem(0));
			assertEquals(login.getString(R.string.account_type_email), list.getAdapter().getItem(1));
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
