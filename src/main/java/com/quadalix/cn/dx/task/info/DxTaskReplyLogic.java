/*
 * Holds the reply being built and does the non-view work for DxTaskReplyActivity. It starts the
 * location and user pickers, folds their results into a ReplyItem and checks that the reply is not
 * wholly empty. It then serializes the reply through DxTaskJsonManager and queues it on the TCP
 * manager. A response for the same task_id with a first value below 20000 stores the reply in
 * SQLite and returns it with result code 12022. The target task comes from the launching intent's
 * task_id extra, which is read once in the constructor.
 */
package com.quadalix.cn.dx.task.info;

import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.dx.task.DxTaskJsonManager;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.cn.micro_collaboration.MicroSeletecdUser;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;

public class DxTaskReplyLogic {

	private DxTaskReplyActivity mActivity;
	private TeamApplication mApp;
	private TeamToast mToast;
	private DxTaskReplyReceiver mReceiver;
	private DxTaskJsonManager mJsonManager;
    private ReplyItem mReplyItem;
	private final int task_id;

	public DxTaskReplyLogic(DxTaskReplyActivity mActivity) {
		this.mActivity = mActivity;
		this.mApp = (TeamApplication) mActivity.getApplication();
		this.mToast = TeamToast.getToast(mActivity);
		this.mJsonManager = DxTaskJsonManager.getInstance(mApp);
		task_id = mActivity.getIntent().getIntExtra("task_id",0);
		mReplyItem = new ReplyItem();
	}

	protected ArrayList<ImageUrlItem> getPicUrls(){
		return mReplyItem.getImageList();
	}

	protected ArrayList<FileItemData> getFilePaths(){
		return mReplyItem.getFileList();
	}

	protected void onRegisterReceiver() {
		mReceiver = new DxTaskReplyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.team.data.JsonClient.Action");
		mActivity.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver(){
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onSelectedLocation(){
		Intent intent = new Intent(mActivity, LocationMapActivity.class);
		intent.putExtra("latitude", mReplyItem.getLatitude() + "");
		intent.putExtra("longitude", mReplyItem.getLongitude() + "");
		// Both pickers use request code 1, so onActivityResult tells them apart by result code
		// alone.
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onSelectedUser(){
		Intent intent = new Intent(mActivity, MicroSeletecdUser.class);
		// Previously chosen user ids go out under SelectList, the same key that is read back from
		// the result. With no users chosen, the extra is left out.
		if (mReplyItem.getUserListSize() > 0) {
			int[] staffs = new int[mReplyItem.getUserListSize()];
			for (int i = 0; i < mReplyItem.getUserListSize(); i++) {
				staffs[i] = mReplyItem.getUserListItem(i).getUserId();
			}
			intent.putExtra("SelectList", staffs);
		}
		mActivity.startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == 10071){
			// The user list is rebuilt from scratch, so a picker result replaces the earlier
			// choice instead of adding to it. A null intent or array leaves the list empty and
			// shows empty text.
			mReplyItem.clearUserList();
			StringBuffer buffer = new StringBuffer();
			if(data != null){
				int[] staffs = data.getIntArrayExtra("SelectList");
				if(staffs != null){
					for (int i = 0; i < staffs.length; i++) {
						int userId = staffs[i];
						StaffItem item = mApp.getDepartData().getStaffMap(userId);
						String userName = item.getUserName();
						// A blank name falls back to the id. For example, user 42 with no name
						// shows as @42.
						if (userName == null || userName.trim().length() == 0) {
							userName = userId + "";
						}
						buffer.append("@" + userName);

						UserItem mItem = new UserItem();
						mItem.setUserId(userId);
						mItem.setUserName(userName);
						mReplyItem.addUserList(mItem);
					}
				}
			}
			mActivity.onShowSelectedUser(buffer.toString());
		}else if (resultCode == 200) {
			// Missing coordinates default to 0, which judgeInput treats as no location.
			double longitude = data.getDoubleExtra("longitude", 0);
			mReplyItem.setLongitude(longitude);
			double latitude = data.getDoubleExtra("latitude", 0);
			mReplyItem.setLatitude(latitude);
			String detail_addr = data.getStringExtra("addressName");
			mReplyItem.setDetail_addr(detail_addr);
			mActivity.onShowSelectedLocation(detail_addr);
		}else{
			// Any other result code is taken as a picture or file pick and sent back to the upload
			// manager.
			mActivity.onPicSelectedResult(requestCode, resultCode, data);
		}
	}

	protected boolean judgeInput(String content){
		boolean judge = true;
		// Refuses only when everything is empty. A location counts only if both coordinates are
		// nonzero: empty content with latitude 30, longitude 0 and no pictures, files or users
		// still fails.
		if (content.trim().length() <= 0 && (mReplyItem.getLongitude() == 0 || mReplyItem.getLatitude() == 0)
				&& mReplyItem.getImageListSize() <= 0 && mReplyItem.getFileListSize() <= 0
				&& mReplyItem.getUserListSize() <= 0) {
			mToast.showToast("至少有一项不能为空");
			judge = false;
		}
		return judge;
	}

	protected void onCreateReply(String content){
		mReplyItem.setContent(content);
		byte[] data = mJsonManager.getJsonDaXianCreateTaskReply(task_id, mReplyItem);
		mApp.getTcpManager().onAddSendData(false, data);
	}

	protected void onRevDaXianCreateTaskReply(String json){
		// Index 0 is compared as a status, 1 as the task id, 2 is the new reply id and 3 the
		// creation time.
		long[] results = mJsonManager.onRevDaXianCreateTaskReply(json);
		// The dialog closes before the task check, even when the response belongs to another task.
		mActivity.cancelDialog();
		if(results[1] == task_id){
			if(results[0] < 20000){
				mReplyItem.setReply_id((int) results[2]);
				mReplyItem.setCreate_time(results[3]);
				mReplyItem.setCreator_id(mApp.getUserInfo().getUserId());
				mReplyItem.setCreator_name(mApp.getUserInfo().getNick_name());
				int team_id = mApp.getUserInfo().getTeamId();
				int user_id = mApp.getUserInfo().getUserId();
				// The local copy is saved before the reply is returned and the screen finishes.
				mApp.getSQLiteHelper().insertDxTaskReply(mApp, team_id, user_id, task_id, mReplyItem);
				Intent data = new Intent();
				data.putExtra("ReplyItem",mReplyItem);
				mActivity.setResult(12022, data);
				mActivity.finish();
			}else{
				mToast.showToast("创建失败");
			}
		}
	}
}
