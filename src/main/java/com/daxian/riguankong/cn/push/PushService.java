/*
 * Background service that keeps its own TCP connection to the logic server for push notices.
 * onStartCommand reads the newest saved login and calls connectLogin, which PushBinder also
 * exposes to bound clients. connectLogin closes any earlier socket and builds the 1040 packet on
 * the calling thread. A new thread then connects, sends the packet and loops over incoming frames,
 * turning each 1041 body into a broadcast through onRevPush. mSocket is the shared state;
 * connectLogin and onClose are both synchronized on the service, so replacing the socket and
 * closing it never interleave.
 */
package com.daxian.riguankong.cn.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.logic.TextLogic;

/**
 * Its own connection to the logic server: logs in with 1040 and broadcasts each pushed 1041 as
 * "org.team.data.Push.action" with the PushItem extra "Notification_Data".
 */
public class PushService extends Service {

	private PushBinder mBinder = new PushBinder();
	/**
	 * The socket now in use, or null after onClose. Closing it from another thread makes the
	 * reader thread's blocked read throw, which ends that thread.
	 */
	private Socket mSocket;

	public class PushBinder extends Binder {
		public void connectLogin(int team_id, int user_id, String password, long time) {
			PushService.this.connectLogin(team_id, user_id, password, time);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Started: logs in with the latest kept account. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LoginData data = new LoginData();
		TeamApplication app = (TeamApplication) getApplication();
		app.getSQLiteHelper().queryLoginInfo(this, data);
		// Only the first saved entry is used. With no saved account nothing connects, but
		// START_STICKY is still returned.
		if (data.getEmailListSize() > 0) {
			LoginItem item = data.getEmailMap(data.getEmailListItem(0));
			connectLogin(item.getTeamId(), item.getUserId(), item.getPassword(), item.getTime());
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		onClose();
		super.onDestroy();
	}

	/** Connects to the app's logic server and sends 1040; a running connection is replaced. */
	public synchronized void connectLogin(int team_id, int user_id, String password, long time) {
		TeamApplication app = (TeamApplication) getApplication();
		final String ip = app.getTcpManager().getLogicIp();
		final int port = app.getTcpManager().getLogicPort();
		// Without a known logic address this returns before onClose, so an existing connection
		// stays open.
		if (ip == null) {
			return;
		}
		// The old socket is closed before the new one is stored, which stops the old reader
		// thread.
		onClose();
		final Socket socket = new Socket();
		mSocket = socket;
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", team_id);
			person.put("user_id", user_id);
			person.put("password", TextLogic.getIntent().enCodeUrl(password));
			person.put("time", time);
			ClientAPI.onCreatePacket(out, 1040, person.toString());
		} catch (Exception e) {
			// If the JSON or the packet cannot be built, the new socket stays unconnected in
			// mSocket and no thread starts.
			return;
		}
		final byte[] data = out.GetByteBufferBytes();
		new Thread() {
			public void run() {
				try {
					socket.connect(new InetSocketAddress(ip, port), 10000);
					OutputStream os = socket.getOutputStream();
					os.write(data);
					os.flush();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						// Each frame is a 4-byte big-endian length that counts the 4-byte type
						// plus the body, then the type, then len - 4 body bytes; for example, len
						// 12 means a type and an 8-byte body. Frames of other types are still read
						// in full, so the stream stays aligned, and then dropped.
						int len = in.readInt();
						int type = in.readInt();
						byte[] body = new byte[len - 4];
						in.readFully(body);
						if (type == 1041) {
							onRevPush(new String(body, StandardCharsets.UTF_8));
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void onRevPush(String json) throws Exception {
		JSONObject person = new JSONObject(json);
		PushItem item = new PushItem();
		item.setType(person.optInt("type"));
		item.setId(person.optInt("id"));
		item.setContent(TextLogic.getIntent().deCodeUrl(person.optString("content")));
		item.setTime(person.optLong("time"));
		Intent intent = new Intent("org.team.data.Push.action");
		intent.putExtra("Notification_Data", item);
		sendBroadcast(intent);
	}

	private synchronized void onClose() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (Exception e) {
		}
		mSocket = null;
	}
}
