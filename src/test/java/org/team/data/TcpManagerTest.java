/*
 * Tests of the app's TCP layer against real sockets. Packets are framed as a length, a type and a
 * UTF-8 JSON body in both directions, and incoming packets are rebroadcast with their type and
 * JSON as extras. Further tests cover heartbeats being counted and then answered or leading to a
 * reconnect, and network changes starting the push service or a retried login. They also check
 * that a second login of the same account sends the first back to the login screen, and that task
 * and reply pushes reach the push receiver. listen records every rebroadcast in mGot, which got
 * then searches by type.
 */
package org.team.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.daxian.riguankong.R;
import com.daxian.riguankong.cn.push.PushItem;
import com.daxian.riguankong.cn.push.PushService;
import com.quadalix.cn.ServerTest;
import com.quadalix.cn.login.AlarmLogic;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;
import com.quadalix.net.Heartbeat;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.team.system.SystemConfig;

public class TcpManagerTest extends ServerTest {

	/**
	 * Extra keys under which the app's broadcast carries the packet type and the JSON body.
	 */
	private static final String TYPE = "org.team.data.JsonClient.type", JSON = "org.team.data.JsonClient.json";
	private final List<Intent> mGot = new ArrayList<Intent>();

	/**
	 * Uses the app's own ClientAPI, so the bytes the test writes carry the same framing the app
	 * reads.
	 */
	private static byte[] packet(int type, String json) {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		ClientAPI.onCreatePacket(out, type, json);
		return out.GetByteBufferBytes();
	}

	private void listen() {
		mApp.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				mGot.add(i);
			}
		}, new IntentFilter("org.team.data.JsonClient.Action"));
	}

	private static JSONObject read(DataInputStream in, int type) throws Exception {
		// The length counts the type field plus the body, so the body is that length minus 4. For
		// example, a length of 14 means a 4-byte type and a 10-byte body.
		byte[] body = new byte[in.readInt() - 4];
		assertEquals(type, in.readInt());
		in.readFully(body);
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	private boolean got(int type) {
		return mGot.stream().anyMatch(i -> i.getIntExtra(TYPE, 0) == type);
	}

	@Test
	public void packetsFramedBothWays() throws Exception {
		listen();
		String json = "{\"content\":\"日报 ok\"}";
		try (ServerSocket peer = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port. The app connects out to the test's listener
			// and sends the given packet first.
			mApp.getTcpManager().onLogicConnect("127.0.0.1", peer.getLocalPort(), packet(1010, json), false);
			Socket s = peer.accept();
			// The timeout makes a missing or short frame fail the read instead of hanging the
			// test.
			s.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] body = new byte[in.readInt() - 4];
			assertEquals(1010, in.readInt());
			in.readFully(body);
			assertEquals(json, new String(body, StandardCharsets.UTF_8));
			// Two packets written back to back must come out as two broadcasts in order, one of
			// them with an empty body.
			s.getOutputStream().write(packet(9998, ""));
			s.getOutputStream().write(packet(9999, json));
			idleUntil(() -> mGot.size() == 2);
			assertEquals("", mGot.get(0).getStringExtra(JSON));
			assertEquals(9999, mGot.get(1).getIntExtra(TYPE, 0));
			assertEquals(json, mGot.get(1).getStringExtra(JSON));
		}
	}

	@Test
	public void heartbeatAnsweredElseReconnect() {
		login("admin", "123456");
		listen();
		Heartbeat beat = Heartbeat.getIntent(mApp);
		beat.setHeartbeat(0);
		// Records one beat and then clears the count, so no beat is pending before the sends
		// below.
		beat.onRevHeartbeat();
		AlarmLogic alarm = AlarmLogic.getInstance(mApp);
		alarm.onSendHeartbeat();
		alarm.onSendHeartbeat(); // within 25 s: no second beat
		assertEquals(1, beat.getHeartbeatSize());
		// The server's 1004 reply clears the pending count.
		idleUntil(() -> got(1004));
		assertEquals(0, beat.getHeartbeatSize());
		// Three unanswered beats queued by hand.
		for (int i = 0; i < 3; i++) {
			beat.setHeartbeat(0);
		}
		alarm.onSendHeartbeat(); // 3 unanswered: one more beat
		assertEquals(4, beat.getHeartbeatSize());
		alarm.onSendHeartbeat(); // more than 3: reconnect and log in again
		assertEquals(0, beat.getHeartbeatSize());
		// The reconnect logs in again, seen here as a 1002 broadcast.
		idleUntil(() -> got(1002));
	}

	@Test
	public void networkUpStartsPushElseReconnect() throws Exception {
		login("admin", "123456");
		listen();
		// Drains the services started by the login, so the next read returns the one this
		// broadcast starts.
		while (shadowOf(mApp).getNextStartedService() != null) {
		}
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // mobile up
		idleFor(100);
		assertEquals(PushService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // wifi-only device, wifi up
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertEquals(PushService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// Drops the current connection, so the retry has to connect and log in again.
		mApp.getTcpManager().onDestroyTcp();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // none: retried in 10 s
		idleUntil(() -> got(1002));
		Field restart = TcpManager.class.getDeclaredField("mRestartThread"); // else it logs in again in a later test
		restart.setAccessible(true);
		((Thread) restart.get(mApp.getTcpManager())).interrupt();
	}

	@Test
	public void secondLoginKicksFirst() throws Exception {
		login("admin", "123456");
		// Drains the activities started so far, so the peek below only sees the one caused by the
		// second login.
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		try (Socket s = new Socket("127.0.0.1", mServer.getLogicPort())) {
			// A second client logs in as admin on the same team. The server answers it with 1002,
			// and the first session must go back to the login screen.
			s.getOutputStream().write(packet(1002, "{\"account\":\"admin\",\"team_id\":2001,\"password\":\"123456\"}"));
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readInt();
			assertEquals(1002, in.readInt());
			idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		}
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The first session is no longer marked as logged in. Even so, its login screen keeps the
		// account and password and shows the exist prompt dialog.
		assertFalse(SystemConfig.getIntence(mApp).isLogin());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(login.getString(R.string.exist_prompt),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_text)).getText().toString());
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_account_edit)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_password_edit)).getText().toString());
	}

	@Test
	public void taskAndAtReplyPushedToReceiver() throws Exception {
		LoginActivity login = fillLogin("admin", "123456");
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainFragmentActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login); // finished: a device destroys it
		List<PushItem> pushed = new ArrayList<PushItem>();
		mApp.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				pushed.add(i.getParcelableExtra("Notification_Data"));
			}
		}, new IntentFilter("org.team.data.Push.action"));
		Intent start = shadowOf(mApp).getNextStartedService(); // by the main screen's AlarmLogic.onStartPush
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		// The push service is run by hand from the intent the main screen started, since
		// Robolectric does not run started services on its own.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create().startCommand(0, 0);
		// mPush is read by reflection on the test server. Key 10001 appearing there means that
		// user's push link is registered, so later pushes have somewhere to go.
		java.lang.reflect.Field f = mServer.getClass().getDeclaredField("mPush");
		f.setAccessible(true);
		idleUntil(() -> { // the app shows nothing of the push login (1040)
			try {
				return ((java.util.Map<?, ?>) f.get(mServer)).containsKey(10001);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		int id;
		try (Socket s = new Socket("127.0.0.1", mServer.getLogicPort())) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			// A separate zhangsan client logs in, creates a task for receiver 10001, then replies
			// to it naming user 10001. Each step should reach the push receiver.
			s.getOutputStream().write(packet(1002, "{\"account\":\"zhangsan\",\"team_id\":2001,\"password\":\"123456\"}"));
			read(in, 1002);
			// Title and reply content are sent URL-encoded, and the assertions below expect them
			// as readable text, with the reply prefixed by the sender's name.
			s.getOutputStream().write(packet(1020, "{\"tid\":1,\"title\":\"%E6%8B%9C%E8%AE%BF+A\",\"receiver\":10001,"
					+ "\"field_list\":[{\"fid\":11,\"field_value\":\"x\"}]}"));
			// The task id comes from the server's 1020 answer and ties the reply and both pushes
			// together.
			id = read(in, 1020).getInt("task_id");
			s.getOutputStream().write(packet(1021, "{\"task_id\":" + id + ",\"content\":\"%E5%A5%BD\",\"user_list\":[{\"user_id\":10001}]}"));
			idleUntil(() -> pushed.size() == 2);
		}
		push.destroy();
		PushItem task = pushed.get(0), reply = pushed.get(1);
		// Pushes arrive in send order: type 1 for the task and 2 for the reply, both carrying the
		// task id.
		assertEquals("1 " + id + " 拜访 A", task.getType() + " " + task.getId() + " " + task.getContent());
		assertEquals("2 " + id + " 张三: 好", reply.getType() + " " + reply.getId() + " " + reply.getContent());
		// Push times are positive, and the reply's is not earlier than the task's.
		assertTrue(task.getTime() > 0 && reply.getTime() >= task.getTime());
	}
}
