/*
 * Each builder puts its fields into a JSONObject and hands the string to ClientAPI.onCreatePacket
 * with a type: 1001 for the address request, 1002 for the login, 1004 for the heartbeat and 1005
 * for the time request. A builder returns null when the JSON fails or no packet is made. The
 * readers parse reply strings and return defaults instead of throwing, so callers check the
 * returned value rather than catching exceptions.
 */
package com.quadalix.cn.login;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.TextLogic;

/**
 * Builds the login, heartbeat and time packets and parses the login replies. The password is sent
 * as the user typed it (the stand-in server compares it as is).
 */
public class LoginJsonManager {

	private ClientAPI mClientAPI;

	public LoginJsonManager(ClientAPI mClientAPI){
		this.mClientAPI = mClientAPI;
	}

	/**
	 * onCreatePacket fills outData, and its bytes are read only when the call returns true;
	 * otherwise the caller gets null.
	 */
	private byte[] onCreatePacket(int type, String json){
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if(mClientAPI.onCreatePacket(outData, type, json)){
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	public byte[] getLoginAddrJson(int team_id, int type){
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", team_id);
			person.put("type", type);
			return onCreatePacket(1001, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getLoginJson(String account, int team_id, String password, int versionCode,
			String mac, String imsi, int netType){
		try {
			TextLogic mLogic = TextLogic.getIntent();
			JSONObject person = new JSONObject();
			// The account and password pass through enCodeUrl. mac and imsi go in as they are,
			// with null turned into "", because org.json drops a key that is put with null.
			person.put("account", mLogic.enCodeUrl(account));
			person.put("team_id", team_id);
			person.put("password", mLogic.enCodeUrl(password));
			person.put("version_code", versionCode);
			person.put("mac", mac == null ? "" : mac);
			person.put("imsi", imsi == null ? "" : imsi);
			person.put("net_type", netType);
			return onCreatePacket(1002, person.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getHeartbeat(){
		// The heartbeat and the time request have no body; only the type tells the server what
		// they are.
		return onCreatePacket(1004, "");
	}

	public byte[] getSyStemTime(){
		return onCreatePacket(1005, "");
	}

	/** Returns 20000 when the reply cannot be read or has no "result". */
	public int getJsonResult(String json){
		return getInt(json, "result", 20000);
	}

	public int getJsonKickType(String json){
		return getInt(json, "kick_type", 0);
	}

	public int getJsonType(String json){
		return getInt(json, "type", 0);
	}

	public String getJsonNotice(String json){
		try {
			return TextLogic.getIntent().deCodeUrl(new JSONObject(json).optString("notice"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Any failure, null json included, returns def. For example, "{\"result\":0}" asked for
	 * "kick_type" returns the default 0, and "abc" asked for "result" returns 20000.
	 */
	private int getInt(String json, String key, int def){
		try {
			return new JSONObject(json).optInt(key, def);
		} catch (Exception e) {
			return def;
		}
	}

	/** Fills mItems from "group_list" and returns the result (20000 when unreadable or empty). */
	public int getJsonActivityGroupList(String json, ArrayList<LoginItem> mItems){
		try {
			JSONObject person = new JSONObject(json);
			int result = person.optInt("result", 20000);
			JSONArray array = person.optJSONArray("group_list");
			// A group without team_id, logic_server_ip or logic_server_port makes getInt or
			// getString throw, so the method returns 20000 while the groups read before it stay in
			// mItems.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject group = array.getJSONObject(i);
				LoginItem item = new LoginItem();
				item.setTeamId(group.getInt("team_id"));
				item.setTeam_name(TextLogic.getIntent().deCodeUrl(group.optString("team_name")));
				item.setIs_enabled(group.optInt("is_enabled", 1));
				item.setLogic_server_ip(group.getString("logic_server_ip"));
				item.setLogic_server_port(group.getInt("logic_server_port"));
				mItems.add(item);
			}
			// For example, result 0 with no groups returns 20000, result 0 with one group returns
			// 0, and a result of 20000 or more passes through unchanged.
			return result < 20000 && mItems.isEmpty() ? 20000 : result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 20000;
	}
}
