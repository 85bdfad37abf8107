/*
 * Turns task requests into packets for the client library and reads the server's JSON replies back
 * into task, field and reply objects. Every packet goes through onCreatePacket, which hands a
 * JSONObject to ClientAPI and returns the bytes, or null if building fails. The reply readers
 * start from a failure value and overwrite it only from JSON that parses, so callers always get a
 * result. getReplyJson and getReplyItem are the writing and reading halves of one reply format.
 * getDaXianTemplateItem fills a template's FieldData, and onRevDaXianGetTaskInfo fills a task's
 * field values and reply list.
 */
package com.quadalix.cn.dx.task;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.cn.dx.task.create.CreateView;
import com.quadalix.cn.dx.task.info.ReplyData;
import com.quadalix.cn.dx.task.info.ReplyItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.logic.TextLogic;

/**
 * Builds the task packets (1020 create, 1021 reply, 1022 list, 1023 info) and parses their
 * replies. Text is URL-encoded; a reply that does not parse gives result 20000.
 */
public class DxTaskJsonManager {

	/**
	 * One shared instance; the first Context passed to getInstance decides the application that
	 * all later calls use.
	 */
	private static DxTaskJsonManager mJsonManager;

	private TeamApplication mApp;
	private ClientAPI mClientAPI;
	private TextLogic mLogic;

	/**
	 * Keeps the application, never the calling Activity, so the shared instance does not hold a
	 * screen alive.
	 */
	private DxTaskJsonManager(Context mContext) {
		mApp = (TeamApplication) mContext.getApplicationContext();
		mClientAPI = mApp.getClientAPI();
		mLogic = TextLogic.getIntent();
	}

	public static DxTaskJsonManager getInstance(Context mContext) {
		if (mJsonManager == null) {
			mJsonManager = new DxTaskJsonManager(mContext);
		}
		return mJsonManager;
	}

	/**
	 * Returns null when ClientAPI reports that it could not build the packet; the getJson methods
	 * pass that null on to their callers.
	 */
	private byte[] onCreatePacket(int type, JSONObject person) {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (mClientAPI.onCreatePacket(outData, type, person.toString())) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	/** Reads the template's "field_list" (info) and "feek_field_list" into its FieldData. */
	public void getDaXianTemplateItem(TemplateItem item) {
		// Clearing first means reading the same template twice does not list its fids twice.
		FieldData data = item.getFieldData();
		data.onClear();
		try {
			JSONObject person = new JSONObject(item.getField_json());
			// Pass k = 0 reads "field_list" into the info list and k = 1 reads "feek_field_list"
			// into the feek list; a missing array is simply skipped.
			for (int k = 0; k < 2; k++) {
				JSONArray array = person.optJSONArray(k == 0 ? "field_list" : "feek_field_list");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// Entries without a fid are dropped, because getFieldMap would otherwise file
					// them under whatever id getInt gives.
					if (obj.isNull("fid")) {
						continue;
					}
					// A fid found in both arrays shares one FieldItem: the feek entry overwrites
					// the attributes read from the info entry, and the fid is added to both lists.
					FieldItem field = data.getFieldMap(obj.getInt("fid"));
					field.setFname(mLogic.deCodeUrl(obj.optString("field_name", "")));
					field.setFtype(obj.optInt("field_type", 0));
					field.setIs_need(obj.optInt("is_need", 0));
					field.setDefault_text(mLogic.deCodeUrl(obj.optString("default_text", "")));
					field.setSelectable(mLogic.deCodeUrl(obj.optString("selectable", "")));
					if (k == 0) {
						data.addInfoFieldList(field.getFid());
					} else {
						data.addFeekFieldList(field.getFid());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getJsonDaXianCreateTask(DxTaskItem item, ArrayList<CreateView> views) {
		try {
			JSONObject person = new JSONObject();
			person.put("tid", item.getTid());
			person.put("title", mLogic.enCodeUrl(item.getTitle()));
			person.put("receiver", item.getReceiver());
			person.put("stime", item.getStime());
			person.put("etime", item.getEtime());
			JSONArray array = new JSONArray();
			// Fields are sent in the order of views, and each value is read from its view at this
			// moment.
			for (CreateView view : views) {
				DxTaskFieldItem field = view.getDxTaskFieldItem();
				JSONObject obj = new JSONObject();
				obj.put("fid", field.getFid());
				obj.put("field_value", mLogic.enCodeUrl(field.getFvalue()));
				array.put(obj);
			}
			person.put("field_list", array);
			return onCreatePacket(1020, person);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** {task_id, tid, result} */
	public int[] onRevDaXianCreateTask(String json) {
		// Defaults for JSON that does not parse: no task, no template and result 20000.
		int[] results = new int[] { 0, 0, 20000 };
		try {
			JSONObject person = new JSONObject(json);
			results[0] = person.optInt("task_id", 0);
			results[1] = person.optInt("tid", 0);
			results[2] = person.optInt("result", 20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	public byte[] getJsonDaXianCreateTaskReply(int task_id, ReplyItem item) {
		try {
			JSONObject person = getReplyJson(item);
			// task_id is added on top of the reply fields, so one reply format serves both this
			// request and the local store.
			person.put("task_id", task_id);
			return onCreatePacket(1021, person);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** {result, task_id, reply_id, create_time} */
	public long[] onRevDaXianCreateTaskReply(String json) {
		// Index 0 holds the result here, unlike onRevDaXianCreateTask where it comes last.
		long[] results = new long[] { 20000, 0, 0, 0 };
		try {
			JSONObject person = new JSONObject(json);
			results[0] = person.optInt("result", 20000);
			results[1] = person.optInt("task_id", 0);
			results[2] = person.optInt("reply_id", 0);
			results[3] = person.optLong("create_time", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/** The reply as JSON, the form of 1021, 1023 and the local store. */
	public JSONObject getReplyJson(ReplyItem item) throws Exception {
		JSONObject person = new JSONObject();
		person.put("reply_id", item.getReply_id());
		person.put("creator_id", item.getCreator_id());
		person.put("creator_name", mLogic.enCodeUrl(item.getCreator_name()));
		person.put("content", mLogic.enCodeUrl(item.getContent()));
		person.put("create_time", item.getCreate_time());
		person.put("latitude", item.getLatitude());
		person.put("longitude", item.getLongitude());
		person.put("detail_addr", mLogic.enCodeUrl(item.getDetail_addr()));
		JSONArray users = new JSONArray();
		for (UserItem user : item.getUserList()) {
			JSONObject obj = new JSONObject();
			obj.put("user_id", user.getUserId());
			obj.put("user_name", mLogic.enCodeUrl(user.getUserName()));
			users.put(obj);
		}
		person.put("user_list", users);
		person.put("pic_info_list", DxTaskFieldItem.getPicArray(mLogic, item.getImageList()));
		person.put("added_file_list", DxTaskFieldItem.getFileArray(mLogic, item.getFileList()));
		return person;
	}

	/**
	 * Keys that are missing read as 0 or the empty string; a missing user_list leaves the user
	 * list empty. Pictures and files are appended to the lists of the new item, which start empty.
	 */
	public ReplyItem getReplyItem(JSONObject person) throws Exception {
		ReplyItem item = new ReplyItem();
		item.setReply_id(person.optInt("reply_id", 0));
		item.setCreator_id(person.optInt("creator_id", 0));
		item.setCreator_name(mLogic.deCodeUrl(person.optString("creator_name", "")));
		item.setContent(mLogic.deCodeUrl(person.optString("content", "")));
		item.setCreate_time(person.optLong("create_time", 0));
		item.setLatitude(person.optDouble("latitude", 0));
		item.setLongitude(person.optDouble("longitude", 0));
		item.setDetail_addr(mLogic.deCodeUrl(person.optString("detail_addr", "")));
		JSONArray users = person.optJSONArray("user_list");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject obj = users.getJSONObject(i);
			UserItem user = new UserItem();
			user.setUserId(obj.optInt("user_id", 0));
			user.setUserName(mLogic.deCodeUrl(obj.optString("user_name", "")));
			item.addUserList(user);
		}
		DxTaskFieldItem.onGetPicList(mLogic, person.optJSONArray("pic_info_list"), item.getImageList());
		DxTaskFieldItem.onGetFileList(mLogic, person.optJSONArray("added_file_list"), item.getFileList());
		return item;
	}

	public byte[] getJsonDaXianGetTaskList() {
		// The list request carries an empty JSON object.
		return onCreatePacket(1022, new JSONObject());
	}

	/**
	 * Writes every field, and missing keys set 0 or the empty string, so values left over in item
	 * are always replaced.
	 */
	private void onGetTaskItem(JSONObject obj, DxTaskItem item) {
		item.setTask_id(obj.optInt("task_id", 0));
		item.setTid(obj.optInt("tid", 0));
		item.setTitle(mLogic.deCodeUrl(obj.optString("title", "")));
		item.setCreator(obj.optInt("creator", 0));
		item.setCname(mLogic.deCodeUrl(obj.optString("cname", "")));
		item.setReceiver(obj.optInt("receiver", 0));
		item.setRname(mLogic.deCodeUrl(obj.optString("rname", "")));
		item.setStime(obj.optLong("stime", 0));
		item.setEtime(obj.optLong("etime", 0));
		item.setCtime(obj.optLong("ctime", 0));
		item.setUtime(obj.optLong("utime", 0));
	}

	/** Fills list with the tasks of "task_list" (replacing it on success); returns the result. */
	public int onRevDaXianGetTaskList(String json, ArrayList<DxTaskItem> list) {
		try {
			JSONObject person = new JSONObject(json);
			int result = person.optInt("result", 20000);
			// Only a result below 20000 touches list. A failure or unparsable JSON leaves the
			// caller's list as it was.
			if (result < 20000) {
				// Cleared even when "task_list" is missing, so a success with no array gives an
				// empty list; a success with three entries gives a list of exactly three.
				list.clear();
				JSONArray array = person.optJSONArray("task_list");
				for (int i = 0; array != null && i < array.length(); i++) {
					DxTaskItem item = new DxTaskItem();
					onGetTaskItem(array.getJSONObject(i), item);
					list.add(item);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

	public byte[] getJsonDaXianGetTaskInfo(int task_id) {
		try {
			JSONObject person = new JSONObject();
			person.put("task_id", task_id);
			return onCreatePacket(1023, person);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills item (its field values) and the replies when the reply is for item's task; returns the
	 * result, or -1 for another task.
	 */
	public int onRevDaXianGetTaskInfo(String json, DxTaskItem item, ReplyData mReplyData) {
		try {
			JSONObject person = new JSONObject(json);
			// The task check comes before the result check: a reply for task 7 while item holds
			// task 5 returns -1 and changes nothing. A reply with no task_id reads as 0.
			if (person.optInt("task_id", 0) != item.getTask_id()) {
				return -1;
			}
			int result = person.optInt("result", 20000);
			if (result < 20000) {
				// The task object itself is read as the task, so its title, names and times go
				// into item.
				onGetTaskItem(person, item);
				JSONArray array = person.optJSONArray("field_list");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// A field entry without a fid is stored under fid 0.
					item.getFieldMap(obj.optInt("fid", 0)).setFvalue(mLogic.deCodeUrl(obj.optString("field_value", "")));
				}
				// Replies from the server replace the ones shown, and each one is also written to
				// the local store for this team and user, so the next opening shows them from that
				// store.
				mReplyData.onClear();
				array = person.optJSONArray("reply_list");
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();
				for (int i = 0; array != null && i < array.length(); i++) {
					ReplyItem reply = getReplyItem(array.getJSONObject(i));
					mReplyData.addReply(reply);
					mApp.getSQLiteHelper().insertDxTaskReply(mApp, team_id, user_id, item.getTask_id(), reply);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}

}
