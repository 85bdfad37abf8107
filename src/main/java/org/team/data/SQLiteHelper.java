/*
 * Keeps the app's local store in team.db: saved logins, the daily job list of each team member,
 * apply rows and task replies. Every table except login_info is keyed by team_id and user_id, so
 * rows of different accounts sit side by side. Jobs arrive in two steps: insertJobList adds or
 * refreshes the list fields, then insertJobInfoList fills in the details of rows already present,
 * and queryDailyJobControl reads both back into a JobData. Each batch write runs in one
 * transaction, so an exception part way rolls the whole batch back.
 */
package org.team.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadalix.cn.apply.data.ApplyData;
import com.quadalix.cn.dx.task.DxTaskJsonManager;
import com.quadalix.cn.dx.task.info.ReplyItem;
import com.quadalix.cn.job.JobData;
import com.quadalix.cn.job.JobItem;
import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * The key of one daily_job row; its arguments come from onJobArgs in the same order.
	 */
	private static final String JOB_WHERE = "team_id=? AND user_id=? AND job_id=?";

	public SQLiteHelper(Context context) {
		// Version 1 with an empty onUpgrade, so the tables are only ever built by onCreate.
		super(context, "team.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// account is the key, so a later login with the same account replaces its row rather than
		// adding one.
		db.execSQL("CREATE TABLE login_info (account TEXT PRIMARY KEY, password TEXT, team_id INTEGER,"
				+ " team_name TEXT, user_id INTEGER, time INTEGER)");
		// One row per job of the daily job list kept for a team and user. pic_json and file_json
		// hold JobItem.getPic_Json()/getFileJson(); is_get 1 once the details (519) arrived.
		db.execSQL("CREATE TABLE daily_job (team_id INTEGER, user_id INTEGER, job_id INTEGER,"
				+ " class_id INTEGER, creator INTEGER, cname TEXT DEFAULT '', content TEXT DEFAULT '',"
				+ " ctime INTEGER, pic_json TEXT DEFAULT '{}', file_json TEXT DEFAULT '{}',"
				+ " is_get INTEGER DEFAULT 0, PRIMARY KEY (team_id, user_id, job_id))");
		// The apply and task-reply tables are defined by the constants further down and use IF NOT
		// EXISTS.
		db.execSQL(CREATE_APPLY_TABLE);
		db.execSQL(CREATE_DX_TASK_REPLY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Keeps (or replaces) the account that just logged in. */
	public void insertLoginInfo(Context context, LoginItem item) {
		ContentValues values = new ContentValues();
		values.put("account", item.getAccount());
		values.put("password", item.getPassword());
		values.put("team_id", item.getTeamId());
		values.put("team_name", item.getTeam_name());
		values.put("user_id", item.getUserId());
		values.put("time", item.getTime());
		// CONFLICT_REPLACE on the account key: a repeat login overwrites the password, team, user
		// and time of that account.
		getWritableDatabase().insertWithOnConflict("login_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Fills data with the kept accounts, the latest login first. */
	public void queryLoginInfo(Context context, LoginData data) {
		// Ordered by time DESC so the account of the latest login is added to data first; the
		// column indexes read below follow this projection.
		Cursor c = getReadableDatabase().query("login_info", new String[] { "account", "password",
				"team_id", "team_name", "user_id", "time" }, null, null, null, null, "time DESC");
		while (c.moveToNext()) {
			LoginItem item = new LoginItem();
			item.setAccount(c.getString(0));
			item.setPassword(c.getString(1));
			item.setTeamId(c.getInt(2));
			item.setTeam_name(c.getString(3));
			item.setUserId(c.getInt(4));
			item.setTime(c.getLong(5));
			data.addEmailList(item);
		}
		c.close();
	}

	/** A job created here: the whole row. */
	public void insertJobItem(Context context, int team_id, int user_id, JobItem item) {
		// Starts from the detail columns of onJobInfoValues and adds the key and list columns, so
		// the row is complete and is_get is whatever the item holds.
		ContentValues values = onJobInfoValues(item);
		values.put("team_id", team_id);
		values.put("user_id", user_id);
		values.put("job_id", item.getJob_id());
		values.put("class_id", item.getClass_id());
		values.put("ctime", item.getCtime());
		// Replaces any row with the same (team_id, user_id, job_id).
		getWritableDatabase().insertWithOnConflict("daily_job", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Ids of a 518 reply (sql is their comma list): kept rows get the new class, creator and time
	 * and keep their details; new ids get a row with is_get 0.
	 */
	public void insertJobList(Context context, int team_id, int user_id, JobData data, String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < data.getJobListSize(); i++) {
				JobItem item = data.getJobMap(data.getJobListItem(i));
				ContentValues values = new ContentValues();
				values.put("class_id", item.getClass_id());
				values.put("creator", item.getCreator());
				values.put("ctime", item.getCtime());
				// Update first: a row already kept changes only class_id, creator and ctime,
				// keeping cname, content, the pic and file JSON and is_get. When 0 rows changed,
				// the key columns are added and a new row is inserted with the table defaults:
				// empty texts, '{}' JSON and is_get 0.
				if (db.update("daily_job", values, JOB_WHERE, onJobArgs(team_id, user_id, item)) == 0) {
					values.put("team_id", team_id);
					values.put("user_id", user_id);
					values.put("job_id", item.getJob_id());
					db.insert("daily_job", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Details of a 519 reply (sql is the comma list of their ids) for rows already kept. */
	public void insertJobInfoList(Context context, int team_id, int user_id, JobData data, String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < data.getJobListSize(); i++) {
				JobItem item = data.getJobMap(data.getJobListItem(i));
				// Update only: an item whose row is not kept yet changes nothing, so insertJobList
				// must have stored its id first.
				db.update("daily_job", onJobInfoValues(item), JOB_WHERE, onJobArgs(team_id, user_id, item));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Replaces the full list of data with the kept jobs, the newest first. */
	public void queryDailyJobControl(Context context, int team_id, int user_id, JobData data) {
		// Cleared first so the list holds exactly the kept rows; each item is looked up with
		// data.getJobMap by job_id and its fields are overwritten from the row.
		data.clearJopList();
		// When two jobs share a ctime, the larger job_id comes first.
		Cursor c = getReadableDatabase().query("daily_job", new String[] { "job_id", "class_id",
				"creator", "cname", "content", "ctime", "pic_json", "file_json", "is_get" },
				"team_id=? AND user_id=?", new String[] { "" + team_id, "" + user_id }, null, null,
				"ctime DESC, job_id DESC");
		while (c.moveToNext()) {
			JobItem item = data.getJobMap(c.getInt(0));
			item.setClass_id(c.getInt(1));
			item.setCreator(c.getInt(2));
			item.setCname(c.getString(3));
			item.setContent(c.getString(4));
			item.setCtime(c.getLong(5));
			item.setPicJson(c.getString(6));
			item.setFileJson(c.getString(7));
			item.setIs_get(c.getInt(8));
			data.addJobList(item.getJob_id());
		}
		c.close();
	}

	/** The latest job time kept, 0 when none: the start_time of the next 518 request. */
	public long queryDailyJobControlTime(Context context, int team_id, int user_id) {
		// The aggregate always yields one row, even when the user has no jobs.
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(ctime) FROM daily_job WHERE team_id=? AND user_id=?",
				new String[] { "" + team_id, "" + user_id });
		long time = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return time;
	}

	/**
	 * The detail columns shared by insertJobItem and insertJobInfoList; it leaves out the key,
	 * class_id and ctime, so an info update never moves a job in the time order.
	 */
	private ContentValues onJobInfoValues(JobItem item) {
		ContentValues values = new ContentValues();
		values.put("creator", item.getCreator());
		values.put("cname", item.getCname());
		values.put("content", item.getContent());
		values.put("pic_json", item.getPic_Json());
		values.put("file_json", item.getFileJson());
		values.put("is_get", item.getIs_get());
		return values;
	}

	/**
	 * Strings in the order of JOB_WHERE: team, user, job id.
	 */
	private String[] onJobArgs(int team_id, int user_id, JobItem item) {
		return new String[] { "" + team_id, "" + user_id, "" + item.getJob_id() };
	}

	/**
	 * Apply rows as the user (team_id, user_id) sees them: kind 0 approval waiting for the user,
	 * 1 the user's own apply, 2 copied to the user. is_read is local only.
	 */
	private static final String CREATE_APPLY_TABLE = "CREATE TABLE IF NOT EXISTS apply_info ("
			+ "row_id INTEGER PRIMARY KEY AUTOINCREMENT, team_id INTEGER, user_id INTEGER, kind INTEGER, "
			+ "apply_id INTEGER, template_type INTEGER, applicant_name TEXT, reason TEXT, "
			+ "start_time INTEGER, end_time INTEGER, ctime INTEGER, status INTEGER, update_time INTEGER, "
			+ "is_read INTEGER, UNIQUE(team_id, user_id, kind, apply_id))";

	/**
	 * Unread counts in the order {apply, approval, copy}.
	 */
	public int[] queryApprovalNotRead(Context context, int teamId, int userId) {
		// Kinds with no unread row are missing from the GROUP BY result and stay 0.
		int[] nums = new int[3];
		Cursor c = getReadableDatabase().rawQuery("SELECT kind, COUNT(*) FROM apply_info "
				+ "WHERE team_id=? AND user_id=? AND is_read=0 GROUP BY kind", new String[] { teamId + "", userId + "" });
		while (c.moveToNext()) {
			int kind = c.getInt(0);
			// Swaps kinds 0 and 1 into the return order: kind 1 lands at 0, kind 0 at 1, and kind
			// 2 or any other value at 2. E.g. result rows (0, 3) and (2, 1) give {0, 3, 1}.
			nums[kind == 0 ? 1 : kind == 1 ? 0 : 2] = c.getInt(1);
		}
		c.close();
		return nums;
	}

	/**
	 * Refills data with the user's apply rows, newest first.
	 */
	public void queryApprovalList(Context context, int teamId, int userId, ApplyData data) {
		// Cleared first, so data holds only this user's rows; each item keeps its row_id for
		// updateApplyRead.
		data.clear();
		Cursor c = getReadableDatabase().rawQuery("SELECT row_id, kind, apply_id, template_type, "
				+ "applicant_name, reason, start_time, end_time, ctime, status, update_time, is_read FROM apply_info "
				+ "WHERE team_id=? AND user_id=? ORDER BY ctime DESC", new String[] { teamId + "", userId + "" });
		while (c.moveToNext()) {
			ApplyData.ApplyItem item = new ApplyData.ApplyItem();
			item.mRowId = c.getInt(0);
			item.mKind = c.getInt(1);
			item.mApplyId = c.getInt(2);
			item.mType = c.getInt(3);
			item.mApplicantName = c.getString(4);
			item.mReason = c.getString(5);
			item.mStartTime = c.getLong(6);
			item.mEndTime = c.getLong(7);
			item.mCtime = c.getLong(8);
			item.mStatus = c.getInt(9);
			item.mUpdateTime = c.getLong(10);
			item.mIsRead = c.getInt(11);
			data.addItem(item);
		}
		c.close();
	}

	/**
	 * Stores the rows of a 1030 reply. A row whose update_time is unchanged keeps its read flag; a new
	 * or changed row is unread, except the user's own apply still waiting (status 0).
	 */
	public void insertApplyList(Context context, int teamId, int userId, ArrayList<ApplyData.ApplyItem> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ApplyData.ApplyItem item : list) {
				// Looks up the stored row by the UNIQUE key (team, user, kind, apply_id).
				Cursor c = db.rawQuery("SELECT update_time FROM apply_info WHERE team_id=? AND user_id=? AND kind=? "
						+ "AND apply_id=?", new String[] { teamId + "", userId + "", item.mKind + "", item.mApplyId + "" });
				// same is true only when a row exists and its update_time equals the incoming one;
				// that row is skipped whole, keeping its is_read and every other column.
				boolean same = c.moveToFirst() && c.getLong(0) == item.mUpdateTime;
				c.close();
				if (same) {
					continue;
				}
				ContentValues v = new ContentValues();
				v.put("team_id", teamId);
				v.put("user_id", userId);
				v.put("kind", item.mKind);
				v.put("apply_id", item.mApplyId);
				v.put("template_type", item.mType);
				v.put("applicant_name", item.mApplicantName);
				v.put("reason", item.mReason);
				v.put("start_time", item.mStartTime);
				v.put("end_time", item.mEndTime);
				v.put("ctime", item.mCtime);
				v.put("status", item.mStatus);
				v.put("update_time", item.mUpdateTime);
				// A new or changed row starts unread (0), except kind 1 with status 0, which
				// starts read. E.g. a kind 0 row whose update_time moved becomes unread again.
				v.put("is_read", item.mKind == 1 && item.mStatus == 0 ? 1 : 0);
				// REPLACE on the UNIQUE key deletes the old row and inserts a new one, so a
				// changed apply gets a new AUTOINCREMENT row_id; a row_id taken from an earlier
				// queryApprovalList then no longer matches.
				db.insertWithOnConflict("apply_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks one row read by the row_id that queryApprovalList put in the item.
	 */
	public void updateApplyRead(Context context, int rowId) {
		getWritableDatabase().execSQL("UPDATE apply_info SET is_read=1 WHERE row_id=?", new Object[] { rowId });
	}

	/** One row per reply; reply_json is the reply in the JSON form of messages 1021/1023. */
	private static final String CREATE_DX_TASK_REPLY = "CREATE TABLE IF NOT EXISTS dx_task_reply ("
			+ "team_id INTEGER, user_id INTEGER, task_id INTEGER, reply_id INTEGER, create_time INTEGER, "
			+ "reply_json TEXT, PRIMARY KEY (team_id, user_id, reply_id))";

	/** Stores (or replaces) one reply of a task for this team and user. */
	public void insertDxTaskReply(Context mContext, int team_id, int user_id, int task_id, ReplyItem item) {
		try {
			// The JSON built here is parsed back by getReplyItem in queryDxTaskReply, so both
			// sides of DxTaskJsonManager must agree on its form.
			String json = DxTaskJsonManager.getInstance(mContext).getReplyJson(item).toString();
			// The key has no task_id, so a reply_id stored again under another task moves to that
			// task.
			getWritableDatabase().execSQL(
					"INSERT OR REPLACE INTO dx_task_reply (team_id, user_id, task_id, reply_id, create_time, reply_json) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { team_id, user_id, task_id, item.getReply_id(), item.getCreate_time(), json });
		} catch (Exception e) {
			// Any failure, building the JSON or writing, is only printed; the reply is then not
			// stored and the caller is not told.
			e.printStackTrace();
		}
	}

	/** The stored replies of a task, oldest first. */
	public ArrayList<ReplyItem> queryDxTaskReply(Context mContext, int team_id, int user_id, int task_id) {
		ArrayList<ReplyItem> list = new ArrayList<ReplyItem>();
		// try-with-resources closes the cursor even when a row fails to parse; that exception ends
		// the loop, and the list returns the replies read before it.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT reply_json FROM dx_task_reply WHERE team_id=? AND user_id=?"
				+ " AND task_id=? ORDER BY create_time, reply_id", new String[] { team_id + "", user_id + "", task_id + "" })) {
			while (c.moveToNext()) {
				list.add(DxTaskJsonManager.getInstance(mContext).getReplyItem(new JSONObject(c.getString(0))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
