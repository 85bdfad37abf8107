/*
 * Keeps the state of the task info screen and talks to the server for it. onInitData registers for
 * 1023 broadcasts, shows the replies kept in the local store, then sends the 1023 request. The
 * reply fills the task, its field values and its replies through DxTaskJsonManager, then looks up
 * the task's template to parse its fields. Replies sent from DxTaskReplyActivity come back through
 * onActivityResult and are merged into the same ReplyData.
 */
package com.quadalix.cn.dx.task.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.cn.dx.task.DxTaskItem;
import com.quadalix.cn.dx.task.DxTaskJsonManager;
import com.quadalix.cn.dx.task.TemplateItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.FileListDialog;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

/**
 * Holds one task (task_id of the launching intent) with its field values and replies. Stored
 * replies are shown at once; the 1023 reply replaces them.
 */
public class DxTaskInfoLogic {

	private DxTaskInfoActivity mActivity;
	private TeamApplication mApp;
	private DxTaskJsonManager mJsonManager;
	private DxTaskItem mDxTaskItem;
	/**
	 * Starts as an empty template and is replaced by the team's template once the task's tid is
	 * known.
	 */
	private TemplateItem mTemplateItem;
	private ReplyData mReplyData;
	private FileListDialog mFileListDialog;
	private BroadcastReceiver mReceiver;

	public DxTaskInfoLogic(DxTaskInfoActivity mActivity) {
		this.mActivity = mActivity;
		mApp = (TeamApplication) mActivity.getApplication();
		mJsonManager = DxTaskJsonManager.getInstance(mApp);
		mDxTaskItem = new DxTaskItem();
		mDxTaskItem.setTask_id(mActivity.getIntent().getIntExtra("task_id", 0));
		mTemplateItem = new TemplateItem();
		mReplyData = new ReplyData();
		mFileListDialog = new FileListDialog(mActivity);
	}

	protected DxTaskItem getDxTaskItem() {
		return mDxTaskItem;
	}

	protected TemplateItem getTemplateItem() {
		return mTemplateItem;
	}

	protected ReplyData getReplyData() {
		return mReplyData;
	}

	protected ArrayList<Integer> getReplyList() {
		return mReplyData.getReplyList();
	}

	protected void onInitData() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.team.data.JsonClient.type", 0) == 1023) {
					onRevDaXianGetTaskInfo(intent.getStringExtra("org.team.data.JsonClient.json"));
				}
			}
		};
		// Registered before the request is sent, so the reply cannot arrive before there is a
		// receiver.
		mActivity.registerReceiver(mReceiver, new IntentFilter("org.team.data.JsonClient.Action"));

		int team_id = mApp.getUserInfo().getTeamId();
		int user_id = mApp.getUserInfo().getUserId();
		// Stored replies are shown first, so the list is not empty while the request is on its
		// way.
		for (ReplyItem item : mApp.getSQLiteHelper().queryDxTaskReply(mApp, team_id, user_id, mDxTaskItem.getTask_id())) {
			mReplyData.addReply(item);
		}
		mActivity.onNotifyDataSetChanged();
		mApp.getTcpManager().onAddSendData(false, mJsonManager.getJsonDaXianGetTaskInfo(mDxTaskItem.getTask_id()));
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onRevDaXianGetTaskInfo(String json) {
		int result = mJsonManager.onRevDaXianGetTaskInfo(json, mDxTaskItem, mReplyData);
		// A negative result means the reply was for another task, so it is ignored without a
		// message.
		if (result < 0) {
			return;
		}
		if (result < 20000) {
			// getTemplateMap never returns null, so an unknown tid gives an empty template and no
			// fields are shown.
			mTemplateItem = mApp.getTemplateData().getTemplateMap(mDxTaskItem.getTid());
			mJsonManager.getDaXianTemplateItem(mTemplateItem);
			mActivity.onShowTaskInfo(mDxTaskItem);
			mActivity.onNotifyInfoSetChanged();
		} else {
			TeamToast.getToast(mActivity).showToast("获取任务失败");
		}
	}

	protected void onGotReply() {
		Intent intent = new Intent(mActivity, DxTaskReplyActivity.class);
		intent.putExtra("task_id", mDxTaskItem.getTask_id());
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only result 12022 with data carries a new reply, which is
		// added at the end or replaces one with the same id.
		if (resultCode == 12022 && data != null) {
			ReplyItem item = data.getParcelableExtra("ReplyItem");
			mReplyData.addReply(item);
			mActivity.onNotifyDataSetChanged();
		}
	}

	protected void onGotShowBig(int index, ReplyItem item) {
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(item.getImageList());
		data.setIndex(index);
		intent.putExtra("picData", data);
		intent.putExtra("add", false);
		mActivity.startActivity(intent);
	}

	protected void onGotLocation(ReplyItem item) {
		Intent intent = new Intent(mActivity, LocationMapActivity.class);
		// The coordinates are passed as strings: a latitude of 30.5 becomes "30.5".
		intent.putExtra("latitude", item.getLatitude() + "");
		intent.putExtra("longitude", item.getLongitude() + "");
		mActivity.startActivity(intent);
	}

	protected void onGotShowFile(ReplyItem item) {
		// One file opens directly, several open a chooser, and none does nothing.
		if (item.getFileListSize() == 1) {
			FileRecvCheck.onStartFile(mActivity, item.getFileListItem(0));
		} else if (item.getFileListSize() > 1) {
			mFileListDialog.showDialog(item.getFileList());
		}
	}

}
