/*
 * Checks the help list and the feedback screen. The help test matches the list rows against the
 * entries of the help.xml asset; the feedback tests type into content_edit, send, and read what
 * TeamServer received from its private mFeedbacks list through reflection. mMain holds the main
 * screen of the current login, from which open starts a new feedback screen each time.
 */
package com.quadalix.cn.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daxian.riguankong.R;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.main.MainFragmentActivity;
import com.team.server.TeamServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpTest extends ServerTest {

	private MainFragmentActivity mMain;

	private SetFeedBackActivity open() {
		mMain.findViewById(R.id.main_feedback_text).performClick();
		return next(mMain, SetFeedBackActivity.class);
	}

	private static EditText type(SetFeedBackActivity a, String text) {
		EditText edit = (EditText) a.findViewById(R.id.content_edit);
		assertTrue(edit.requestFocus());
		// Old toasts are cleared so that a later toast check only sees what this input caused.
		ShadowToast.reset();
		edit.setText(text);
		// Lets work posted by the text change run.
		idleFor(100);
		return edit;
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> feedbacks() throws Exception {
		Field f = TeamServer.class.getDeclaredField("mFeedbacks");
		f.setAccessible(true);
		return (List<JSONObject>) f.get(mServer);
	}

	@Test
	public void helpListsEveryEntryOfHelpXmlInOrder() throws Exception {
		mMain = login("zhangsan", "123456");
		mMain.findViewById(R.id.main_help_text).performClick();
		ListView list = (ListView) next(mMain, SetHelpActivity.class).findViewById(R.id.help_list);
		InputStream in = mApp.getAssets().open("txt/help.xml");
		// Each match pairs an item's title attribute with its body; the non-greedy groups stop at
		// the first closing quote and the first </item>.
		Matcher m = Pattern.compile("title=\"(.*?)\">(.*?)</item>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		int i = 0;
		for (; m.find(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.help_item_title_text);
			TextView data = list.getAdapter().getView(i, null, list).findViewById(R.id.help_item_data_text);
			// Row i must show the i-th entry's title and text, so both order and content are
			// checked.
			assertEquals(m.group(1) + m.group(2), title.getText() + "" + data.getText());
		}
		assertTrue(i > 1);
		// i ends as the number of matched entries, which must equal the adapter count.
		assertEquals(i, list.getAdapter().getCount());
	}

	@Test
	public void sentFeedbackReachesServerClearsDraftAndCloses() throws Exception {
		mMain = login("admin", "123456");
		SetFeedBackActivity a = open();
		type(a, "签到页面打不开");
		a.findViewById(R.id.send_text).performClick();
		idleUntil(a::isFinishing);
		assertEquals(a.getString(R.string.feed_success_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals("签到页面打不开", feedbacks().get(0).getString("content"));
		// The server records the sender's user id, 10001, along with the text.
		assertEquals(10001, feedbacks().get(0).getInt("user_id"));
		// Reopening after a successful send shows an empty field, so the draft was cleared.
		assertEquals("", ((TextView) open().findViewById(R.id.content_edit)).getText().toString());
	}

	@Test
	public void blankAndOverlongFeedbackAreHeldBackAndKeptDraftIsSent() throws Exception {
		mMain = login("admin", "123456");
		SetFeedBackActivity a = open();
		EditText edit = type(a, "   ");
		a.findViewById(R.id.send_text).performClick();
		// Blank input is refused by clearing the field and showing the hint in red instead of
		// sending.
		assertEquals("", edit.getText().toString());
		assertEquals("请输入内容", edit.getHint().toString());
		assertEquals(Color.RED, edit.getCurrentHintTextColor());
		type(a, new String(new char[141]).replace('\0', '字'));
		// 141 characters are cut to 140, and the upper-limit toast appears.
		assertEquals(140, edit.length());
		assertEquals(a.getString(R.string.input_upper_limit_prompt), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.back_image).performClick();
		assertTrue(a.isFinishing());
		SetFeedBackActivity again = open();
		// Leaving with back keeps the text as a draft, which the next feedback screen restores.
		assertEquals(edit.getText().toString(), ((TextView) again.findViewById(R.id.content_edit)).getText().toString());
		idleFor(300);
		// Nothing reached the server before the second send.
		assertTrue(feedbacks().isEmpty());
		again.findViewById(R.id.send_text).performClick();
		idleUntil(again::isFinishing);
		assertEquals(edit.getText().toString(), feedbacks().get(0).getString("content"));
	}
}
