/*
 * Screen for filling in and submitting one apply. onCreate reads the template type, titles the
 * screen from ApplyModel, wires the buttons and date pickers to one CreateApplyListener and
 * registers CreateApplyReceiver for JSON client broadcasts. onSend checks the fields, queues
 * packet 1031 and disables the submit button. onRevCreateApply handles the 1031 reply: it
 * re-enables the button and, on success, requests a fresh apply list, sets the result code and
 * closes. mStartTime and mEndTime are set only by the picker callback.
 */
package com.quadalix.cn.apply.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.clientlib.teamjni.OUT_REQUEST_DATA;
import com.quadalix.MyActivity;
import com.quadalix.cn.apply.ApplyFragmentActivity;
import com.quadalix.cn.apply.ApplyFragmentReceiver;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.menu.DateTimePickerMenu;
import com.daxian.riguankong.R;

import org.json.JSONObject;
import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.DateLogic;
import org.team.logic.TextLogic;
import org.team.system.AndroidSystem;

/**
 * Form of one apply type (extra "template_type"): reason, start and end time. Sends 1031; on
 * success answers ApplyFragmentActivity.ResultCode_Create and asks for the apply list again.
 */
public class CreateApplyActivity extends MyActivity {

	private TeamApplication mApp;
	private TeamToast mToast;
	private DateLogic mDateLogic;
	private DateTimePickerMenu mPickerMenu;
	private CreateApplyReceiver mReceiver;

	private EditText reason_edit;
	private TextView start_text, end_text;
	private View complete_text;

	/**
	 * Template id from the intent, or -1 when the extra is missing.
	 */
	private int mType;
	/** Seconds; 0 until picked. */
	private long mStartTime, mEndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_create);
		mApp = (TeamApplication) getApplication();
		mToast = TeamToast.getToast(this);
		mDateLogic = new DateLogic(this);
		mType = getIntent().getIntExtra("template_type", -1);

		ModelData model = ApplyModel.getIntence().getModelData(mType);
		((TextView) findViewById(R.id.apply_create_title)).setText(model == null ? "申请" : model.getModelName());
		reason_edit = (EditText) findViewById(R.id.apply_reason_edit);
		start_text = (TextView) findViewById(R.id.apply_start_text);
		end_text = (TextView) findViewById(R.id.apply_end_text);
		complete_text = findViewById(R.id.complete_text);

		CreateApplyListener listener = new CreateApplyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		complete_text.setOnClickListener(listener);
		start_text.setOnClickListener(listener);
		end_text.setOnClickListener(listener);
		// The same listener receives the picker's callback; the tag passed to onShowMenu says
		// which of the two times it sets.
		mPickerMenu = new DateTimePickerMenu(this, listener);

		mReceiver = new CreateApplyReceiver();
		// Registered for every JSON client reply; the receiver itself filters for 1031. onDestroy
		// must unregister it.
		registerReceiver(mReceiver, new IntentFilter("org.team.data.JsonClient.Action"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onSend() {
		String reason = reason_edit.getText().toString().trim();
		// Checks run in order and only the first failure is shown; for example, a filled reason
		// with only a start time gets the choose-times toast.
		if (TextUtils.isEmpty(reason)) {
			mToast.showToast("请输入申请事由");
		} else if (mStartTime == 0 || mEndTime == 0) {
			mToast.showToast("请选择开始和结束时间");
		} else if (mEndTime <= mStartTime) {
			mToast.showToast("结束时间须晚于开始时间");
		} else {
			try {
				JSONObject person = new JSONObject();
				person.put("template_type", mType);
				person.put("reason", TextLogic.getIntent().enCodeUrl(reason));
				person.put("start_time", mStartTime);
				person.put("end_time", mEndTime);
				OUT_REQUEST_DATA out = new OUT_REQUEST_DATA();
				// The button is disabled only once the packet is built, so a failed build leaves
				// it clickable. It stays disabled until a 1031 reply arrives.
				if (mApp.getClientAPI().onCreatePacket(out, 1031, person.toString())) {
					complete_text.setEnabled(false);
					mApp.getTcpManager().onAddSendData(true, out.GetByteBufferBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onRevCreateApply(String json) {
		complete_text.setEnabled(true);
		// Defaults to failure, so an unreadable reply or a missing result shows the failure toast.
		int result = 20000;
		try {
			result = new JSONObject(json).getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// As elsewhere in the apply code, a result below 20000 counts as success.
		if (result < 20000) {
			mToast.showToast("提交成功");
			// The fresh list is requested before finishing, so the list screen's receiver gets
			// updated rows. setResult tells the caller that a create happened.
			ApplyFragmentReceiver.onSendApplyList(mApp);
			setResult(ApplyFragmentActivity.ResultCode_Create);
			finish();
		} else {
			mToast.showToast("提交失败");
		}
	}

	private class CreateApplyListener implements View.OnClickListener, DateTimePickerMenu.OnDateTimeListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.complete_text:
				onSend();
				break;
			case R.id.apply_start_text:
				// The keyboard is hidden before the picker opens; the tag decides which field the
				// picked time fills.
				AndroidSystem.getIntent().onHideInputKeyboard(CreateApplyActivity.this, reason_edit);
				mPickerMenu.onShowMenu("start");
				break;
			case R.id.apply_end_text:
				AndroidSystem.getIntent().onHideInputKeyboard(CreateApplyActivity.this, reason_edit);
				mPickerMenu.onShowMenu("end");
				break;
			default:
				break;
			}
		}

		@Override
		public void onDateTime(String tag, long timeMillis) {
			mPickerMenu.dismissMenu();
			String text = mDateLogic.getDate(timeMillis, "yyyy-MM-dd HH:mm");
			if ("start".equals(tag)) {
				// The picker gives milliseconds and the request wants seconds; for example,
				// 1500000000000 ms becomes 1500000000. Any tag other than start sets the end time.
				mStartTime = timeMillis / 1000;
				start_text.setText(text);
			} else {
				mEndTime = timeMillis / 1000;
				end_text.setText(text);
			}
		}
	}

	private class CreateApplyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies of any other type are ignored.
			if (intent.getIntExtra("org.team.data.JsonClient.type", 0) == 1031) {
				onRevCreateApply(intent.getStringExtra("org.team.data.JsonClient.json"));
			}
		}
	}
}
