/*
 * Stand-in of the app's team server (login, logic and push connections) and of its HTTP file server,
 * which can't be had. All listeners are on 127.0.0.1. Packets: 4-byte big-endian length of the rest,
 * 4-byte big-endian type, UTF-8 JSON. Seed data comes from seed.json beside this file; everything else
 * is kept in memory and every reply is computed from what is stored.
 */
package com.team.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamServer {

	public static final int LOGIN_PORT = 49850;
	/** Rows of a job id list packet (518); rows of one ctime are never split. */
	static final int PAGE_SIZE = 20;

	private static TeamServer mServer;

	private final InetAddress mHost = InetAddress.getLoopbackAddress();
	private ServerSocket mLoginSocket, mLogicSocket;
	private HttpServer mHttp;
	private final List<Conn> mConns = new ArrayList<Conn>();

	private JSONObject mSeed;
	private final Map<Integer, Conn> mLogic = new HashMap<Integer, Conn>();
	private final Map<Integer, Conn> mPush = new HashMap<Integer, Conn>();
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private final List<JSONObject> mJobs = new ArrayList<JSONObject>();
	private final List<JSONObject> mTasks = new ArrayList<JSONObject>();
	private final List<JSONObject> mReplies = new ArrayList<JSONObject>();
	private final List<JSONObject> mApplies = new ArrayList<JSONObject>();
	private final List<JSONObject> mFeedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> mSigns = new ArrayList<JSONObject>();
	private int mNextId;

	/** Starts the servers once; later calls return the running instance. */
	public static synchronized TeamServer start() throws IOException {
		if (mServer == null) {
			TeamServer server = new TeamServer();
			server.onStart();
			mServer = server;
		}
		return mServer;
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.onStop();
			mServer = null;
		}
	}

	public static void main(String[] args) throws Exception {
		TeamServer server = start();
		System.out.println("team server: login 127.0.0.1:" + LOGIN_PORT + ", logic " + server.getLogicPort()
				+ " (also push), files http://127.0.0.1:" + server.getHttpPort());
		Thread.currentThread().join();
	}

	public int getLogicPort() {
		return mLogicSocket.getLocalPort();
	}

	public int getHttpPort() {
		return mHttp.getAddress().getPort();
	}

	/** Drops every connection and everything stored since the start; the seed is read again. */
	public synchronized void reset() throws IOException {
		for (Conn c : new ArrayList<Conn>(mConns)) {
			c.close();
		}
		mLogic.clear();
		mPush.clear();
		mFiles.clear();
		mJobs.clear();
		mTasks.clear();
		mReplies.clear();
		mApplies.clear();
		mFeedbacks.clear();
		mSigns.clear();
		mSeed = loadSeed();
		mNextId = 1000;
		try {
			JSONArray applies = encode(mSeed.getJSONArray("applies"), "applicant_name", "reason");
			for (int i = 0; i < applies.length(); i++) {
				mApplies.add(applies.getJSONObject(i));
			}
			// Seeded files are served like uploaded ones, their jobs hand the same download URL
			JSONObject files = mSeed.getJSONObject("files");
			for (Iterator<String> it = files.keys(); it.hasNext();) {
				String name = it.next();
				mFiles.put(name, files.getString(name).getBytes(StandardCharsets.UTF_8));
			}
			String download = "http://" + mHttp.getAddress().getAddress().getHostAddress() + ":" + getHttpPort() + "/download/";
			JSONArray jobs = mSeed.getJSONArray("jobs");
			for (int i = 0; i < jobs.length(); i++) {
				JSONArray list = jobs.getJSONObject(i).optJSONArray("added_file_list");
				for (int j = 0; list != null && j < list.length(); j++) {
					list.getJSONObject(j).put("file_url", download + list.getJSONObject(j).getString("file_url"));
				}
			}
			jobs = encode(jobs, "content", "file_name", "file_url");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);
				mJobs.add(job.put("cname", userName(job.getInt("creator"))));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void onStart() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(mHost, 0), 0);
		mHttp.createContext("/", this::onHttp);
		mHttp.start();
		reset();
		mLoginSocket = listen(LOGIN_PORT);
		mLogicSocket = listen(0);
		accept(mLoginSocket);
		accept(mLogicSocket);
	}

	private void onStop() {
		try {
			mLoginSocket.close();
			mLogicSocket.close();
		} catch (IOException e) {
		}
		mHttp.stop(0);
		synchronized (this) {
			for (Conn c : new ArrayList<Conn>(mConns)) {
				c.close();
			}
		}
	}

	private ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(mHost, port));
		return s;
	}

	private void accept(final ServerSocket server) {
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept(), server);
					synchronized (TeamServer.this) {
						mConns.add(c);
					}
					daemon(c::onRead);
				} catch (IOException e) {
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "team-server");
		t.setDaemon(true);
		t.start();
	}

	/** seed.json beside this source (stubs/server is a source root, not a resource folder). */
	private static JSONObject loadSeed() throws IOException {
		File f = new File("stubs/server/com/team/server/seed.json");
		if (!f.exists()) {
			try {
				// started from elsewhere: target/test-classes -> project root
				File root = new File(TeamServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				f = new File(root.getParentFile().getParentFile(), f.getPath());
			} catch (Exception e) {
			}
		}
		try {
			return new JSONObject(Files.readString(f.toPath()));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** One accepted socket: reads packets, answers through onPacket. */
	class Conn {
		final Socket mSocket;
		final ServerSocket mServer;
		private final DataOutputStream mOut;
		int mUserId;

		Conn(Socket socket, ServerSocket server) throws IOException {
			mSocket = socket;
			mServer = server;
			mOut = new DataOutputStream(socket.getOutputStream());
		}

		void onRead() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					int len = in.readInt();
					int type = in.readInt();
					byte[] body = new byte[len - 4];
					in.readFully(body);
					synchronized (TeamServer.this) {
						onPacket(this, type, new String(body, StandardCharsets.UTF_8).trim());
					}
				}
			} catch (IOException e) {
			}
			close();
		}

		synchronized void send(int type, JSONObject json) {
			try {
				byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
				mOut.writeInt(body.length + 4);
				mOut.writeInt(type);
				mOut.write(body);
				mOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			synchronized (TeamServer.this) {
				mConns.remove(this);
				if (mLogic.get(mUserId) == this) {
					mLogic.remove(mUserId);
				}
				if (mPush.get(mUserId) == this) {
					mPush.remove(mUserId);
				}
			}
		}
	}

	// ---------------------------------------------------------------- messages

	/** Answers one packet; a body that does not parse or lacks a needed key gets result 20000. */
	private void onPacket(Conn c, int type, String text) {
		JSONObject reply;
		try {
			JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			if (c.mServer == mLoginSocket) {
				reply = type == 1001 ? onLoginAddr(c, req) : result(20000);
			} else if (c.mUserId == 0 && type != 1002 && type != 1040) {
				reply = result(20001);
			} else {
				reply = switch (type) {
				case 1002 -> onLogin(c, req);
				case 1040 -> onPushLogin(c, req);
				case 1004 -> result(1);
				case 1005 -> result(1).put("server_time", now());
				case 1007 -> onTeamData();
				case 515 -> result(1).put("class_info_list", encode(mSeed.getJSONArray("job_classes"), "class_name"));
				case 517 -> onCreateJob(c, req);
				case 518 -> onJobIdList(req);
				case 519 -> onJobInfoList(req);
				case 520 -> result(1).put("sign_list", onTodaySigns(c.mUserId));
				case 521 -> onSign(c, req);
				case 522 -> onMonthSigns(c, req);
				case 1010 -> onFeedback(c, req);
				case 1020 -> onCreateTask(c, req);
				case 1021 -> onTaskReply(c, req);
				case 1022 -> onTaskList(c);
				case 1023 -> onTaskInfo(c, req);
				case 1030 -> onApplyList(c);
				case 1031 -> onCreateApply(c, req);
				default -> result(20000);
				};
			}
		} catch (JSONException e) {
			reply = result(20000);
		}
		c.send(type, reply);
	}

	private JSONObject onLoginAddr(Conn c, JSONObject req) throws JSONException {
		JSONObject team = mSeed.getJSONObject("team");
		if (req.optInt("team_id") != team.getInt("team_id")) {
			return result(20047);
		}
		JSONObject item = new JSONObject()
				.put("team_id", team.getInt("team_id"))
				.put("team_name", enc(team.getString("team_name")))
				.put("is_enabled", team.getInt("is_enabled"))
				.put("logic_server_ip", c.mSocket.getLocalAddress().getHostAddress())
				.put("logic_server_port", getLogicPort());
		return result(1).put("group_list", new JSONArray().put(item));
	}

	private JSONObject onLogin(Conn c, JSONObject req) throws JSONException {
		JSONObject team = mSeed.getJSONObject("team");
		JSONObject user = findUser("account", dec(req.optString("account")));
		if (user == null || req.optInt("team_id") != team.getInt("team_id")
				|| !user.getString("password").equals(dec(req.optString("password")))) {
			return result(20023);
		}
		if (team.getInt("is_enabled") != 1) {
			return result(20036);
		}
		int user_id = user.getInt("user_id");
		Conn old = mLogic.get(user_id);
		if (old != null && old != c) {
			old.send(1006, result(1).put("kick_type", 1));
			old.mUserId = 0;
			old.close();
		}
		c.mUserId = user_id;
		mLogic.put(user_id, c);
		String http = "http://" + c.mSocket.getLocalAddress().getHostAddress() + ":" + getHttpPort();
		return result(1).put("user_id", user_id).put("team_id", team.getInt("team_id"))
				.put("nick_name", enc(user.getString("user_name")))
				.put("team_name", enc(team.getString("team_name")))
				.put("http_upload_url", http + "/upload")
				.put("http_download_url", http + "/download")
				.put("server_time", now());
	}

	private JSONObject onPushLogin(Conn c, JSONObject req) throws JSONException {
		JSONObject user = findUser("user_id", req.optInt("user_id"));
		if (user == null || !user.getString("password").equals(dec(req.optString("password")))) {
			return result(20023);
		}
		c.mUserId = user.getInt("user_id");
		mPush.put(c.mUserId, c);
		return result(1);
	}

	/** Pushes a 1041 notice to the receiver's push connection, if it has one. */
	private void push(int user_id, JSONObject notice) {
		Conn c = mPush.get(user_id);
		if (c != null) {
			c.send(1041, notice);
		}
	}

	private JSONObject onTeamData() throws JSONException {
		JSONObject team = mSeed.getJSONObject("team");
		JSONObject reply = result(1).put("team_id", team.getInt("team_id"));
		JSONArray staff = new JSONArray();
		JSONArray managers = new JSONArray();
		JSONArray users = mSeed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			staff.put(new JSONObject().put("user_id", u.getInt("user_id")).put("did", u.getInt("did"))
					.put("user_name", enc(u.getString("user_name"))).put("head_url", ""));
			if (u.getInt("sign_manager") == 1) {
				managers.put(u.getInt("user_id"));
			}
		}
		reply.put("sign_manager_list", managers);
		reply.put("staff_list", staff);
		reply.put("depart_list", encode(mSeed.getJSONArray("departs"), "depart_name"));
		JSONArray models = encode(mSeed.getJSONArray("apply_models"), "model_name", "model_class");
		for (int i = 0; i < models.length(); i++) {
			models.getJSONObject(i).remove("approver");
			models.getJSONObject(i).remove("copy_list");
		}
		reply.put("apply_model_list", models);
		reply.put("work_day_config", new JSONArray().put(workDayConfig()));
		reply.put("template_list", encode(mSeed.getJSONArray("templates"), "template_name", "field_name", "default_text", "selectable"));
		return reply;
	}

	private JSONObject onCreateJob(Conn c, JSONObject req) throws JSONException {
		if (dec(req.optString("content")).trim().isEmpty()) {
			return result(20000);
		}
		JSONObject job = new JSONObject(req.toString()).put("job_id", ++mNextId).put("creator", c.mUserId)
				.put("cname", userName(c.mUserId)).put("ctime", now());
		mJobs.add(job);
		return result(1).put("job_id", job.getInt("job_id"));
	}

	/** Jobs created after start_time, oldest first, one page; a page never splits one ctime. */
	private JSONObject onJobIdList(JSONObject req) throws JSONException {
		long start_time = req.optLong("start_time");
		List<JSONObject> rows = filter(mJobs, job -> job.optLong("ctime") > start_time);
		rows.sort((a, b) -> Long.compare(a.optLong("ctime"), b.optLong("ctime")));
		int end = Math.min(PAGE_SIZE, rows.size());
		while (end > 0 && end < rows.size() && rows.get(end).optLong("ctime") == rows.get(end - 1).optLong("ctime")) {
			end++;
		}
		return result(1).put("is_first_pkt", start_time == 0 ? 1 : 0).put("is_finish_pkt", end == rows.size() ? 1 : 0)
				.put("job_id_list", new JSONArray(rows.subList(0, end)));
	}

	private JSONObject onJobInfoList(JSONObject req) throws JSONException {
		JSONArray ids = req.optJSONArray("job_id_list");
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject job = find(mJobs, "job_id", ids.getJSONObject(i).optInt("job_id"));
			if (job != null) {
				list.put(job);
			}
		}
		return result(1).put("is_first_pkt", 1).put("is_finish_pkt", 1).put("job_info_list", list);
	}

	private JSONObject onCreateTask(Conn c, JSONObject req) throws JSONException {
		JSONObject template = find(mSeed.getJSONArray("templates"), "tid", req.optInt("tid"));
		JSONObject receiver = findUser("user_id", req.optInt("receiver"));
		if (template == null || receiver == null || dec(req.optString("title")).trim().isEmpty()
				|| req.optLong("stime") > req.optLong("etime")) {
			return result(20000);
		}
		JSONArray fields = template.getJSONArray("field_list");
		JSONArray values = req.optJSONArray("field_list");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			JSONObject value = values == null ? null : find(values, "fid", field.getInt("fid"));
			if (field.getInt("is_need") == 1 && (value == null || dec(value.optString("field_value")).isEmpty())) {
				return result(20000);
			}
		}
		long now = now();
		JSONObject task = new JSONObject().put("task_id", ++mNextId).put("tid", template.getInt("tid"))
				.put("title", req.getString("title")).put("creator", c.mUserId)
				.put("cname", userName(c.mUserId))
				.put("receiver", receiver.getInt("user_id")).put("rname", enc(receiver.getString("user_name")))
				.put("stime", req.optLong("stime")).put("etime", req.optLong("etime")).put("ctime", now).put("utime", now)
				.put("field_list", values == null ? new JSONArray() : values);
		mTasks.add(task);
		if (receiver.getInt("user_id") != c.mUserId) {
			// the creator's 1021 that follows @s the receiver too
			push(receiver.getInt("user_id"), new JSONObject().put("type", 1).put("id", task.getInt("task_id"))
					.put("content", task.getString("title")).put("time", now));
		}
		return result(1).put("task_id", task.getInt("task_id")).put("tid", task.getInt("tid"));
	}

	private boolean isTaskOf(JSONObject task, int user_id) {
		return task.optInt("creator") == user_id || task.optInt("receiver") == user_id;
	}

	private JSONObject onTaskReply(Conn c, JSONObject req) throws JSONException {
		JSONObject task = find(mTasks, "task_id", req.optInt("task_id"));
		if (task == null || !isTaskOf(task, c.mUserId)) {
			return result(20000);
		}
		long now = now();
		JSONObject reply = new JSONObject(req.toString()).put("reply_id", ++mNextId).put("creator_id", c.mUserId)
				.put("creator_name", userName(c.mUserId)).put("create_time", now);
		mReplies.add(reply);
		task.put("utime", now);
		JSONArray users = req.optJSONArray("user_list");
		for (int i = 0; users != null && i < users.length(); i++) {
			int user_id = users.getJSONObject(i).optInt("user_id");
			if (user_id != c.mUserId) {
				push(user_id, new JSONObject().put("type", 2).put("id", task.getInt("task_id"))
						.put("content", enc(dec(reply.getString("creator_name")) + ": " + dec(req.optString("content"))))
						.put("time", now));
			}
		}
		return result(1).put("task_id", task.getInt("task_id")).put("reply_id", reply.getInt("reply_id"))
				.put("create_time", now);
	}

	/** The sender's tasks (created or received), latest change first, without field values. */
	private JSONObject onTaskList(Conn c) throws JSONException {
		List<JSONObject> rows = filter(mTasks, task -> isTaskOf(task, c.mUserId));
		rows.sort((a, b) -> Long.compare(b.optLong("utime"), a.optLong("utime")));
		JSONArray list = new JSONArray();
		for (JSONObject task : rows) {
			JSONObject item = new JSONObject(task.toString());
			item.remove("field_list");
			list.put(item);
		}
		return result(1).put("task_list", list);
	}

	private JSONObject onTaskInfo(Conn c, JSONObject req) throws JSONException {
		JSONObject task = find(mTasks, "task_id", req.optInt("task_id"));
		if (task == null || !isTaskOf(task, c.mUserId)) {
			return result(20000).put("task_id", req.optInt("task_id"));
		}
		List<JSONObject> replies = filter(mReplies, r -> r.optInt("task_id") == task.optInt("task_id"));
		return new JSONObject(task.toString()).put("result", 1).put("reply_list", new JSONArray(replies));
	}

	/** The seed's work-day config, for the current year. */
	private JSONObject workDayConfig() throws JSONException {
		JSONObject config = new JSONObject(mSeed.getJSONObject("work_day_config").toString());
		config.put("year", Calendar.getInstance().get(Calendar.YEAR));
		return config.put("location_list", encode(config.getJSONArray("location_list"), "location"));
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000L);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** The user's record of the day for a config, made (not stored) when there is none. */
	private JSONObject signRecord(int user_id, long day, JSONObject config) throws JSONException {
		for (JSONObject r : mSigns) {
			if (r.getInt("user_id") == user_id && r.getLong("day") == day && r.getInt("config_id") == config.getInt("config_id")) {
				return r;
			}
		}
		return new JSONObject().put("user_id", user_id).put("day", day).put("config_id", config.getInt("config_id"))
				.put("check_sort", config.getInt("check_sort"))
				.put("system_in_time", day + config.getLong("system_in_time"))
				.put("system_out_time", day + config.getLong("system_out_time"))
				.put("late_time", config.getLong("late_length")).put("leave_time", config.getLong("leave_length"))
				.put("sign_in_time", 0).put("sign_out_time", 0);
	}

	/** One record per sign pair of today's config, signed or not. */
	private JSONArray onTodaySigns(int user_id) throws JSONException {
		JSONArray configs = workDayConfig().getJSONArray("sign_list");
		JSONArray list = new JSONArray();
		for (int i = 0; i < configs.length(); i++) {
			list.put(signRecord(user_id, dayStart(now()), configs.getJSONObject(i)));
		}
		return list;
	}

	private JSONObject onSign(Conn c, JSONObject req) throws JSONException {
		JSONObject config = find(workDayConfig().getJSONArray("sign_list"), "config_id", req.optInt("config_id"));
		int type = req.optInt("signed_type");
		if (config == null || (type != 1 && type != 2)) {
			return result(20000);
		}
		JSONObject r = signRecord(c.mUserId, dayStart(now()), config);
		String key = type == 1 ? "sign_in_" : "sign_out_";
		if (type == 1 && r.getLong("sign_in_time") > 0) {
			return result(20052);
		} else if (type == 2 && r.getLong("sign_in_time") == 0) {
			return result(20050);
		} else if (type == 2 && r.getLong("sign_out_time") > 0) {
			return result(20053);
		}
		long now = now();
		r.put(key + "time", now).put(key + "addr", req.optString("addr")).put(key + "longitude", req.optDouble("longitude", 0))
				.put(key + "latitude", req.optDouble("latitude", 0)).put(key + "range", req.optInt("range"))
				.put(key + "small_pic", req.optString("small_pic")).put(key + "big_pic", req.optString("big_pic"));
		if (!mSigns.contains(r)) {
			mSigns.add(r);
		}
		return result(1).put("signed_type", type).put("config_id", config.getInt("config_id")).put("sign_time", now);
	}

	private JSONObject onMonthSigns(Conn c, JSONObject req) throws JSONException {
		int year = req.optInt("year"), month = req.optInt("month");
		Calendar cal = Calendar.getInstance();
		List<JSONObject> list = filter(mSigns, r -> {
			cal.setTimeInMillis(r.optLong("day") * 1000L);
			return r.optInt("user_id") == c.mUserId && cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month;
		});
		return result(1).put("year", year).put("month", month).put("sign_list", new JSONArray(list));
	}

	private JSONObject onCreateApply(Conn c, JSONObject req) throws JSONException {
		JSONObject model = find(mSeed.getJSONArray("apply_models"), "model_id", req.optInt("template_type"));
		if (model == null || dec(req.optString("reason")).trim().isEmpty()
				|| req.optLong("end_time") <= req.optLong("start_time")) {
			return result(20000);
		}
		JSONObject apply = new JSONObject().put("apply_id", ++mNextId).put("template_type", model.getInt("model_id"))
				.put("applicant", c.mUserId).put("applicant_name", userName(c.mUserId))
				.put("approver", model.getInt("approver")).put("copy_list", model.getJSONArray("copy_list"))
				.put("reason", req.optString("reason")).put("start_time", req.optLong("start_time"))
				.put("end_time", req.optLong("end_time")).put("ctime", now()).put("status", 0).put("update_time", now());
		mApplies.add(apply);
		return result(1).put("apply_id", apply.getInt("apply_id"));
	}

	private JSONObject onApplyList(Conn c) throws JSONException {
		List<JSONObject> list = filter(mApplies, apply -> apply.optInt("applicant") == c.mUserId
				|| apply.optInt("approver") == c.mUserId
				|| apply.optString("copy_list").matches(".*\\b" + c.mUserId + "\\b.*"));
		return result(1).put("apply_list", new JSONArray(list));
	}

	private JSONObject onFeedback(Conn c, JSONObject req) throws JSONException {
		String content = dec(req.optString("content")).trim();
		if (content.isEmpty() || content.length() > 140) {
			return result(20000);
		}
		mFeedbacks.add(new JSONObject().put("user_id", c.mUserId).put("content", content).put("ctime", now()));
		return result(1);
	}

	// ---------------------------------------------------------------- file server

	/**
	 * POST /upload?team_id=&amp;user_id=&amp;file_name= stores the body under a new name, answered as JSON;
	 * GET /download/&lt;team_id&gt;/&lt;name&gt; serves it (or a file of the seed).
	 */
	private void onHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out = new byte[0];
		int code = 404;
		if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(pair.substring(0, i), dec(pair.substring(i + 1)));
				}
			}
			String ext = String.valueOf(query.get("file_name")).replaceAll("^.*?(\\.[A-Za-z0-9]{1,8})?$", "$1");
			String name;
			synchronized (this) {
				name = System.currentTimeMillis() + "_" + (++mNextId) + ext;
			}
			mFiles.put(query.get("team_id") + "/" + name, ex.getRequestBody().readAllBytes());
			out = ("{\"result\":1,\"file_name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
			code = 200;
		} else if (path.startsWith("/download/") && mFiles.containsKey(path.substring(10))) {
			out = mFiles.get(path.substring(10));
			code = 200;
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject result(int result) {
		try {
			return new JSONObject().put("result", result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The user's name, URL-encoded. */
	private String userName(int user_id) throws JSONException {
		return enc(findUser("user_id", user_id).getString("user_name"));
	}

	private JSONObject findUser(String key, Object value) throws JSONException {
		return find(mSeed.getJSONArray("users"), key, value);
	}

	static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	/** The rows of list that pass, in order. */
	static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	static JSONObject find(List<JSONObject> list, String key, Object value) {
		return list.stream().filter(o -> String.valueOf(value).equals(o.optString(key))).findFirst().orElse(null);
	}

	/** A deep copy of array with the string values of the named keys URL-encoded, at any depth. */
	static JSONArray encode(JSONArray array, String... keys) throws JSONException {
		return (JSONArray) encodeValue(new JSONArray(array.toString()), keys);
	}

	private static Object encodeValue(Object v, String[] keys) throws JSONException {
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, encodeValue(a.get(i), keys));
			}
		} else if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				Object x = o.get(k);
				o.put(k, x instanceof String && List.of(keys).contains(k) ? enc((String) x) : encodeValue(x, keys));
			}
		}
		return v;
	}
}
