/*
 * Turns sign requests into binary packets through the client API and parses the JSON replies of
 * the sign messages into SignItem lists. Requests go out through onCreatePacket, which returns
 * null when packing fails; replies come back as strings in which a result of 20000 or more means
 * failure. onRevTodaySignedInfo reuses onRevSignList and writes into the app's shared SignDayItem.
 * Text fields are encoded with TextLogic.enCodeUrl going out and decoded with deCodeUrl coming in.
 */
package com.quadalix.cn.sign;

import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.logic.TextLogic;

/**
 * Builds and parses the sign messages: 520 today's signs, 521 one sign, 522 signs of a month.
 */
public class SignJsonManager {

	private TeamApplication mApp;
	private TextLogic mLogic;

	public SignJsonManager(TeamApplication mApp) {
		this.mApp = mApp;
		// TextLogic is fetched once through getIntent and used for every encode and decode call
		// here.
		this.mLogic = TextLogic.getIntent();
	}

	/**
	 * Packs the JSON text as the given message type; returns the packet bytes, or null when the
	 * client API reports failure, so every builder here may return null.
	 */
	private byte[] onCreatePacket(int type, String json) {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (mApp.getClientAPI().onCreatePacket(outData, type, json)) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	/** Returns 20000 when the reply cannot be parsed or has no "result". */
	public int getJsonResult(String json) {
		try {
			// getInt throws when the key is missing or not a number; the catch then gives 20000,
			// the same floor onRevSignList treats as failure.
			return new JSONObject(json).getInt("result");
		} catch (Exception e) {
			return 20000;
		}
	}

	/** Returns 0 when the reply has no "signed_type". */
	public int getJsonSignedType(String json) {
		try {
			return new JSONObject(json).optInt("signed_type", 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public byte[] getTodaySignedInfo() {
		// Today's request sends an empty string as its body.
		return onCreatePacket(520, "");
	}

	/** Replaces the app's SignDayItem with the reply's sign_list; a failed reply keeps it. */
	public void onRevTodaySignedInfo(String json) {
		ArrayList<SignItem> list = onRevSignList(json);
		if (list != null) {
			SignDayItem mDayItem = mApp.getSignDayItem();
			// Clearing happens only after parsing succeeded, so a bad reply never empties the
			// list; a reply with an empty sign_list, however, does.
			mDayItem.clearSignList();
			for (SignItem item : list) {
				mDayItem.addSignList(item);
			}
		}
	}

	public byte[] getUserWorkSignedJson(int config_id, int signed_type, double longitude, double latitude,
			String addr, ImageUrlItem urls, int sign_size, int is_work_day, int range) {
		try {
			JSONObject person = new JSONObject();
			person.put("config_id", config_id);
			person.put("signed_type", signed_type);
			person.put("longitude", longitude);
			person.put("latitude", latitude);
			// Address and picture URLs are URL-encoded before going into the JSON, and
			// onRevSignList decodes the matching reply fields; a null urls throws inside the try
			// and the method returns null.
			person.put("addr", mLogic.enCodeUrl(addr));
			person.put("small_pic", mLogic.enCodeUrl(urls.getSmall_pic_url()));
			person.put("big_pic", mLogic.enCodeUrl(urls.getBig_pic_url()));
			person.put("sign_size", sign_size);
			person.put("is_work_day", is_work_day);
			person.put("range", range);
			// Any exception is printed and ends in null, the same result as a failed packet.
			return onCreatePacket(521, person.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** month 1..12 */
	public byte[] getMonthSignedJson(int year, int month) {
		// The body is built by hand, so year and month go in as plain numbers; month 3 gives
		// "month":3, not a zero-padded 03.
		return onCreatePacket(522, "{\"year\":" + year + ",\"month\":" + month + "}");
	}

	/** Whether a 522 reply is for this year and month (1..12). */
	public boolean isMonthJson(String json, int year, int month) {
		try {
			JSONObject person = new JSONObject(json);
			// optInt gives 0 for a missing key, so a reply without year or month only matches when
			// 0 was asked for.
			return person.optInt("year") == year && person.optInt("month") == month;
		} catch (Exception e) {
			return false;
		}
	}

	/** The records of a 522 or 520 reply; null when it failed or does not parse. */
	public ArrayList<SignItem> onRevSignList(String json) {
		try {
			JSONObject person = new JSONObject(json);
			// A missing result counts as 0 and passes; only a result of 20000 or more rejects the
			// reply.
			if (person.optInt("result", 0) >= 20000) {
				return null;
			}
			ArrayList<SignItem> list = new ArrayList<SignItem>();
			// A missing sign_list gives an empty list rather than null, so the reply counts as
			// successful with no records.
			JSONArray array = person.optJSONArray("sign_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				// getJSONObject throws on an entry that is not an object, which discards the whole
				// list and returns null.
				JSONObject o = array.getJSONObject(i);
				SignItem item = new SignItem();
				item.setConfig_id(o.optInt("config_id", 0));
				// check_sort falls back to 1, not 0, when the entry omits it.
				item.setCheck_sort(o.optInt("check_sort", 1));
				item.setSystem_in_time(o.optLong("system_in_time", 0));
				item.setSystem_out_time(o.optLong("system_out_time", 0));
				item.setLate_time(o.optLong("late_time", 0));
				item.setLeave_time(o.optLong("leave_time", 0));
				item.setSign_in_time(o.optLong("sign_in_time", 0));
				item.setSign_in_addr(mLogic.deCodeUrl(o.optString("sign_in_addr", "")));
				item.setSign_in_longitude(o.optDouble("sign_in_longitude", 0));
				item.setSign_in_latitude(o.optDouble("sign_in_latitude", 0));
				item.setSign_in_range(o.optInt("sign_in_range", 0));
				item.getSign_in_urls().setSmall_pic_url(mLogic.deCodeUrl(o.optString("sign_in_small_pic", "")));
				item.getSign_in_urls().setBig_pic_url(mLogic.deCodeUrl(o.optString("sign_in_big_pic", "")));
				item.setSign_out_time(o.optLong("sign_out_time", 0));
				item.setSign_out_addr(mLogic.deCodeUrl(o.optString("sign_out_addr", "")));
				item.setSign_out_longitude(o.optDouble("sign_out_longitude", 0));
				item.setSign_out_latitude(o.optDouble("sign_out_latitude", 0));
				item.setSign_out_range(o.optInt("sign_out_range", 0));
				item.getSign_out_urls().setSmall_pic_url(mLogic.deCodeUrl(o.optString("sign_out_small_pic", "")));
				item.getSign_out_urls().setBig_pic_url(mLogic.deCodeUrl(o.optString("sign_out_big_pic", "")));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
