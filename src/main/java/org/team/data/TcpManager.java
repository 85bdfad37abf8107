/*
 * Runs the app's socket traffic. onLoginConnect opens a one-shot socket that sends a packet and
 * reads one reply; onLogicConnect replaces the lasting Connection, whose thread reads packets
 * while a writer thread drains a queue that onAddSendData fills. A packet is a 4-byte length
 * counting the type and body, a 4-byte type and a UTF-8 JSON body; it is passed to the main
 * thread, handled by type and broadcast. mLoginData is the re-login packet: while it is set,
 * onStartStateTcp and the restart thread reconnect with it, and a failed login or a 1006 packet
 * clears it.
 */
package org.team.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.authority.AuthorityManager;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.job.JobJsonManager;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.sign.WorkDayConfig;
import com.quadalix.net.Heartbeat;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.team.logic.TextLogic;
import org.team.system.SystemConfig;

/**
 * The app's connections: a short one to the login server and the lasting one to the logic
 * server. Every received packet is handled on the main thread and broadcast as
 * "org.team.data.JsonClient.Action".
 */
public class TcpManager {

	private TeamApplication mApp;
	/**
	 * Posts onRevPacket to the main looper, so type handlers and broadcasts never run on the
	 * socket threads.
	 */
	private Handler mHandler;

	/**
	 * Replaced whole on each onLogicConnect; every read and write of this field happens in a
	 * synchronized method of this manager.
	 */
	private Connection mConnection;
	/**
	 * At most one restart thread runs; onStartRestartThread checks that it is alive before
	 * starting another.
	 */
	private Thread mRestartThread;
	private String mIp;
	private int mPort;
	/** The 1002 packet of the current account, sent again on each reconnect. */
	private byte[] mLoginData;

	public TcpManager(TeamApplication mApp) {
		this.mApp = mApp;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/** One short connection: send, read one reply, broadcast, close. */
	public void onLoginConnect(final String ip, final int port, final byte[] data) {
		// A server host from SystemConfig, when set, overrides the ip passed in; the port is
		// always the one passed.
		String host = SystemConfig.getIntence(mApp).getServerHost();
		final String addr = TextUtils.isEmpty(host) ? ip : host;
		new Thread() {
			public void run() {
				// 10 s to connect, then 15 s per read; any failure, timeouts included, is reported
				// by the Connect broadcast.
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(addr, port), 10000);
					socket.setSoTimeout(15000);
					socket.getOutputStream().write(data);
					socket.getOutputStream().flush();
					// Reads exactly one packet; the socket closes when the try block ends.
					onReadPacket(new DataInputStream(socket.getInputStream()));
				} catch (Exception e) {
					onConnectFailed();
				}
			}
		}.start();
	}

	/** The lasting connection; data is sent first, and kept for re-login when isLogin. */
	public synchronized void onLogicConnect(String ip, int port, byte[] data, boolean isLogin) {
		mIp = ip;
		mPort = port;
		if (isLogin) {
			mLoginData = data;
		}
		// The old connection is closed before the new one starts, so at most one lasting
		// connection is alive.
		onDestroyTcp();
		// Registers a heartbeat reply with Heartbeat, as a 1004 packet does, before the new
		// connection starts.
		Heartbeat.getIntent(mApp).onRevHeartbeat();
		// data goes into the new queue first, so it is the first thing written once the socket
		// connects.
		mConnection = new Connection(ip, port, data);
		mConnection.start();
	}

	public synchronized void onAddSendData(boolean isRestart, byte[] data) {
		if (data == null) {
			return;
		}
		// With isRestart a dead connection is rebuilt first, so the re-login packet sits ahead of
		// data in the new queue.
		if (isRestart) {
			onStartStateTcp();
		}
		// Without a live connection the data is dropped, not kept for later.
		if (mConnection != null && !mConnection.isClosed) {
			mConnection.mQueue.offer(data);
		}
	}

	/** Reconnects and logs in again when the connection is down or the heartbeats go unanswered. */
	public synchronized void onStartStateTcp() {
		// Does nothing until a login packet is kept or after it is cleared; otherwise it
		// reconnects when the connection is missing or closed, or when Heartbeat counts more than
		// 3.
		if (mLoginData != null && (mConnection == null || mConnection.isClosed
				|| Heartbeat.getIntent(mApp).getHeartbeatSize() > 3)) {
			onLogicConnect(mIp, mPort, mLoginData, true);
		}
	}

	/** Retries onStartStateTcp every 10 seconds in the background until connected. */
	public synchronized void onStartRestartThread() {
		if (mRestartThread != null && mRestartThread.isAlive()) {
			return;
		}
		mRestartThread = new Thread() {
			public void run() {
				// Sleeps first, then tries; it stops when the login packet is cleared, the
				// connection is up, or the thread is interrupted.
				while (mLoginData != null && !isConnected()) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						return;
					}
					onStartStateTcp();
				}
			}
		};
		// A daemon thread, so it does not keep the process alive.
		mRestartThread.setDaemon(true);
		mRestartThread.start();
	}

	public synchronized void onDestroyTcp() {
		if (mConnection != null) {
			mConnection.onClose();
			mConnection = null;
		}
	}

	private synchronized boolean isConnected() {
		return mConnection != null && mConnection.isConnected && !mConnection.isClosed;
	}

	public String getLogicIp() {
		return mIp;
	}

	public int getLogicPort() {
		return mPort;
	}

	/**
	 * Sent when a socket could not connect or the one-shot exchange failed.
	 */
	private void onConnectFailed() {
		mApp.sendBroadcast(new Intent("org.team.data.Connect.Action"));
	}

	/** Reads one packet and hands it to the main thread. */
	private void onReadPacket(DataInputStream in) throws Exception {
		// len counts the 4-byte type plus the body, so the body is len - 4 bytes; e.g. len 20
		// means a 16-byte JSON body, and readFully waits for all of it.
		int len = in.readInt();
		final int type = in.readInt();
		byte[] body = new byte[len - 4];
		in.readFully(body);
		final String json = new String(body, StandardCharsets.UTF_8);
		mHandler.post(new Runnable() {
			public void run() {
				onRevPacket(type, json);
			}
		});
	}

	private void onRevPacket(int type, String json) {
		// Handles the types the app keeps state for, then broadcasts every packet, handled or not.
		switch (type) {
		case 1002:
			onRevLogin(json);
			break;
		case 1004:
			Heartbeat.getIntent(mApp).onRevHeartbeat();
			break;
		case 1005:
			try {
				// A body without a valid server_time is ignored and the clock stays as it was.
				mApp.setSystermTime(new JSONObject(json).getLong("server_time"));
			} catch (Exception e) {
			}
			break;
		case 1006:
			// Ends the session: login flag off, re-login packet dropped so no reconnect follows,
			// connection closed, and the login screen started with the packet's JSON.
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from the Application
			// context.
			SystemConfig.getIntence(mApp).setLogin(false);
			mLoginData = null;
			onDestroyTcp();
			Intent intent = new Intent(mApp, LoginActivity.class);
			intent.putExtra(LoginActivity.LOGIN_JSON_STRING, json);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApp.startActivity(intent);
			break;
		case 1007:
			// The same team JSON is handed to each holder of team data in turn.
			mApp.getDepartData().onRevTeamData(json);
			AuthorityManager.getIntence().onRevTeamData(json);
			mApp.getTemplateData().onRevTeamData(json);
			WorkDayConfig.getIntence(mApp).onRevTeamData(json);
			ApplyModel.getIntence().onRevTeamData(json);
			break;
		case 515:
			JobJsonManager.getInstance(mApp).onRevDaXianGetDailyJobControlClass(json);
			break;
		}
		Intent intent = new Intent("org.team.data.JsonClient.Action");
		intent.putExtra("org.team.data.JsonClient.type", type);
		intent.putExtra("org.team.data.JsonClient.json", json);
		mApp.sendBroadcast(intent);
	}

	/** The 1002 reply: on success fills the user, the time and the saved account, then asks for team data. */
	private void onRevLogin(String json) {
		try {
			JSONObject person = new JSONObject(json);
			// A missing result counts as 20000, so it fails like any result of 20000 or more;
			// clearing mLoginData then stops the reconnect logic.
			if (person.optInt("result", 20000) >= 20000) {
				mLoginData = null;
				return;
			}
			UserInfo info = mApp.getUserInfo();
			info.setUserId(person.getInt("user_id"));
			info.setTeamId(person.getInt("team_id"));
			info.setNickName(TextLogic.getIntent().deCodeUrl(person.optString("nick_name")));
			info.setHttpUploadUrl(person.optString("http_upload_url"));
			info.setHttpDownloadUrl(person.optString("http_download_url"));
			// Falls back to the local time in seconds when the reply has no server_time.
			long server_time = person.optLong("server_time", System.currentTimeMillis() / 1000);
			mApp.setSystermTime(server_time);
			SystemConfig.getIntence(mApp).setLogin(true);

			// The kept account gets this login's ids and time; the time orders saved logins in
			// queryLoginInfo.
			LoginItem item = mApp.getLoginItem();
			item.setTeamId(info.getTeamId());
			item.setUserId(info.getUserId());
			item.setTime(server_time);
			mApp.getSQLiteHelper().insertLoginInfo(mApp, item);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Reached only after a successful login, since any parse failure above returns first: it
		// queues an empty 1007 request for team data, then the daily job class request.
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		ClientAPI.onCreatePacket(outData, 1007, "");
		onAddSendData(false, outData.GetByteBufferBytes());
		onAddSendData(false, JobJsonManager.getInstance(mApp).getJsonGetDailyJobControlClass());
	}

	/**
	 * One lasting socket: this thread connects and reads packets, a second thread writes queued
	 * ones; a failure on either side closes both through onClose.
	 */
	private class Connection extends Thread {

		private final String ip;
		private final int port;
		private final Socket mSocket = new Socket();
		/**
		 * Unbounded; packets wait here until the writer takes them, and those still queued at
		 * close are lost.
		 */
		private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
		private Thread mWriter;
		/**
		 * volatile because the reader, the writer and the manager's callers all read these flags.
		 */
		private volatile boolean isConnected = false;
		private volatile boolean isClosed = false;

		Connection(String ip, int port, byte[] data) {
			this.ip = ip;
			this.port = port;
			setDaemon(true);
			if (data != null) {
				mQueue.offer(data);
			}
		}

		public void run() {
			try {
				mSocket.connect(new InetSocketAddress(ip, port), 10000);
				isConnected = true;
				mWriter = new Thread() {
					public void run() {
						try {
							OutputStream out = mSocket.getOutputStream();
							while (!isClosed) {
								// take blocks until a packet is queued; the interrupt from onClose
								// ends the wait and with it the writer.
								out.write(mQueue.take());
								out.flush();
							}
						} catch (Exception e) {
							onClose();
						}
					}
				};
				mWriter.setDaemon(true);
				mWriter.start();
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				// Reads until close; a socket closed by onClose makes the read throw, which ends
				// the loop.
				while (!isClosed) {
					onReadPacket(in);
				}
			} catch (Exception e) {
				// A connect failure is reported only if the socket never connected and was not
				// closed on purpose; a later read error closes quietly and recovery is left to
				// onStartStateTcp.
				if (!isConnected && !isClosed) {
					onConnectFailed();
				}
			}
			onClose();
		}

		/**
		 * May run from the reader, the writer and the manager; a second call repeats closing and
		 * interrupting, which changes nothing more.
		 */
		void onClose() {
			isClosed = true;
			try {
				mSocket.close();
			} catch (Exception e) {
			}
			if (mWriter != null) {
				mWriter.interrupt();
			}
		}
	}
}
