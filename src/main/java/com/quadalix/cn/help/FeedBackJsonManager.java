/*
 * Builds the type 1010 problem-report packet through ClientAPI and reads the result code from the
 * server's reply string.
 */
package com.quadalix.cn.help;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.team.logic.TextLogic;

public class FeedBackJsonManager {

	private ClientAPI mClientAPI;

	public FeedBackJsonManager(ClientAPI mClientAPI) {
		this.mClientAPI = mClientAPI;
	}

	/**
	 * Returns null when building the JSON throws or onCreatePacket returns false. The content
	 * passes through enCodeUrl before it goes into the JSON, while user_id goes in as a number.
	 */
	public byte[] getProblemReportJson(int user_id, String content) {
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", user_id);
			person.put("content", TextLogic.getIntent().enCodeUrl(content));
			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
			if (mClientAPI.onCreatePacket(outData, 1010, person.toString())) {
				return outData.GetByteBufferBytes();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Returns 20000 when the reply cannot be read or has no "result". */
	public int getJsonResult(String json) {
		try {
			return new JSONObject(json).optInt("result", 20000);
		} catch (Exception e) {
			return 20000;
		}
	}
}
