/*
 * Moves the apply list from server to screen. Constructing the receiver sends request 1030 at
 * once. Once registered for JSON client broadcasts, it takes the 1030 reply, expands each apply
 * into one row per tab the user belongs to, stores the rows with insertApplyList and has the
 * activity reload. onSendApplyList is static, so CreateApplyActivity can request a fresh list
 * after a create; the reply then reaches whichever receiver is registered.
 */
package com.quadalix.cn.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.cn.apply.data.ApplyData.ApplyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.logic.TextLogic;

/**
 * Asks for the apply list (1030) when the screen opens; the reply's rows go into SQLite and the
 * screen reloads.
 */
public class ApplyFragmentReceiver extends BroadcastReceiver {

	private ApplyFragmentActivity mActivity;

	ApplyFragmentReceiver(ApplyFragmentActivity activity) {
		mActivity = activity;
		onSendApplyList((TeamApplication) activity.getApplication());
	}

	/**
	 * Requests every apply in which the user is applicant, approver or copy receiver.
	 */
	public static void onSendApplyList(TeamApplication app) {
		OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
		// Nothing is queued when the packet cannot be built.
		if (app.getClientAPI().onCreatePacket(out, 1030, "{}")) {
			app.getTcpManager().onAddSendData(true, out.GetByteBufferBytes());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.team.data.JsonClient.Action".equals(intent.getAction())
				&& intent.getIntExtra("org.team.data.JsonClient.type", 0) == 1030) {
			onRevApplyList(intent.getStringExtra("org.team.data.JsonClient.json"));
		}
	}

	private void onRevApplyList(String json) {
		TeamApplication app = (TeamApplication) mActivity.getApplication();
		int userId = app.getUserInfo().getUserId();
		ArrayList<ApplyItem> list = new ArrayList<ApplyItem>();
		try {
			JSONObject person = new JSONObject(json);
			// A missing result counts as 20000, so only replies with a result below 20000 are
			// stored. Any other reply keeps the old rows and skips the reload.
			if (person.optInt("result", 20000) >= 20000) {
				return;
			}
			JSONArray applies = person.optJSONArray("apply_list");
			for (int i = 0; applies != null && i < applies.length(); i++) {
				JSONObject o = applies.getJSONObject(i);
				boolean copy = false;
				JSONArray copyList = o.optJSONArray("copy_list");
				for (int j = 0; copyList != null && j < copyList.length(); j++) {
					// One match anywhere in copy_list is enough; for example, copy_list [5, 9]
					// with user 9 sets copy.
					copy |= copyList.getInt(j) == userId;
				}
				// One row per tab the user belongs to: 0 approver, 1 applicant, 2 copy receiver.
				boolean[] kinds = { o.getInt("approver") == userId, o.getInt("applicant") == userId, copy };
				for (int kind = 0; kind < 3; kind++) {
					if (kinds[kind]) {
						// An apply in which the user is both approver and applicant yields two
						// rows with different mKind, one in each tab.
						list.add(onParseItem(o, kind));
					}
				}
			}
		} catch (Exception e) {
			// A missing required key in any apply (approver, applicant, apply_id, template_type or
			// a time) drops the whole reply, not just that apply, and nothing is written.
			e.printStackTrace();
			return;
		}
		app.getSQLiteHelper().insertApplyList(app, app.getUserInfo().getTeamId(), userId, list);
		mActivity.updateUIData();
	}

	private ApplyItem onParseItem(JSONObject o, int kind) throws Exception {
		ApplyItem item = new ApplyItem();
		item.mKind = kind;
		item.mApplyId = o.getInt("apply_id");
		item.mType = o.getInt("template_type");
		// Names and reasons arrive url-encoded; optString yields an empty string when a key is
		// absent. The getInt and getLong keys are required and throw, and status defaults to 0.
		item.mApplicantName = TextLogic.getIntent().deCodeUrl(o.optString("applicant_name"));
		item.mReason = TextLogic.getIntent().deCodeUrl(o.optString("reason"));
		item.mStartTime = o.getLong("start_time");
		item.mEndTime = o.getLong("end_time");
		item.mCtime = o.getLong("ctime");
		item.mStatus = o.optInt("status");
		item.mUpdateTime = o.getLong("update_time");
		return item;
	}
}
