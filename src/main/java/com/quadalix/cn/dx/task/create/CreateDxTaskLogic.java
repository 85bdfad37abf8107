/*
 * Holds the task under construction and drives creation. The constructor reads the template id
 * from the intent and looks up its template, and onInitCreateView builds one input view per known
 * field type. onCreateTask validates and hands the views to the activity for upload. When the
 * upload completes, onFileUpComplete sends the create JSON over TCP, and onRevDaXianCreateTask
 * handles the server result. All times in mDxTaskItem are in seconds, and are multiplied by 1000
 * only for display.
 */
package com.quadalix.cn.dx.task.create;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.dx.task.DxTaskItem;
import com.quadalix.cn.dx.task.DxTaskJsonManager;
import com.quadalix.cn.dx.task.FieldData;
import com.quadalix.cn.dx.task.FieldItem;
import com.quadalix.cn.dx.task.TemplateItem;
import com.quadalix.cn.dx.task.info.ReplyItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.DateLogic;
import org.team.logic.TextLogic;

public class CreateDxTaskLogic {

	private CreateDxTaskActivity mActivity;
	private CreateDxTaskReceiver mReceiver;

	private DxTaskJsonManager mJsonManager;
	private TeamApplication mApp;
	private TeamToast mToast;
	private TextLogic mLogic;

	private DxTaskItem mDxTaskItem;
	private TemplateItem mTemplateItem;
	private DateLogic mDateLogic;

	private ArrayList<CreateView> mCreateViewList;
	/**
	 * The template id comes from the "template_id" extra and is 0 when the extra is absent.
	 */
	private final int tid;

	public CreateDxTaskLogic(CreateDxTaskActivity mActivity) {

		this.mActivity = mActivity;

		mApp = (TeamApplication) mActivity.getApplication();
		mDateLogic = new DateLogic(mApp);
		mJsonManager = DxTaskJsonManager.getInstance(mApp);
		mDxTaskItem = new DxTaskItem();

		// Both the task item and the template lookup use this id.
		tid = mActivity.getIntent().getIntExtra("template_id", 0);
		mDxTaskItem.setTid(tid);
		mTemplateItem = mApp.getTemplateData().getTemplateMap(tid);

		mCreateViewList = new ArrayList<CreateView>();
		mLogic = new TextLogic();
		mToast = TeamToast.getToast(mActivity);

	}

	protected DxTaskItem getDxTaskItem() {
		return mDxTaskItem;
	}

	protected void onRegisterReceiver() {

		// The receiver is handed this logic object. It is registered from onInitData and
		// unregistered in the activity's onDestroy.
		mReceiver = new CreateDxTaskReceiver(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.team.data.JsonClient.Action");
		mActivity.registerReceiver(mReceiver, mFilter);

	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected void onInitData() {

		onRegisterReceiver();
		mActivity.onShowTitle(mTemplateItem.getTname());

	}

	protected void onInitCreateView(LinearLayout container) {

		mJsonManager.getDaXianTemplateItem(mTemplateItem);
		// The start time defaults to the app's current system time in seconds. The display below
		// uses 1000L so the milliseconds value is computed in long arithmetic.
		mDxTaskItem.setStime(mApp.getSystermTime());
		mDxTaskItem.setCreator(mApp.getUserInfo().getUserId());
		mDxTaskItem.setCname(mApp.getUserInfo().getNick_name());
		mActivity.onShowStartTime(mDateLogic.getDate(mApp.getSystermTime() * 1000L, "yyyy-MM-dd HH:mm"));
		
		FieldData mFieldData = mTemplateItem.getFieldData();
		// The container is cleared before rows are added, so rows are not stacked twice in the
		// container.
		container.removeAllViews();
		for (int i = 0; i < mFieldData.getInfoFieldListSize(); i++) {
			
			int fid = mTemplateItem.getFieldData().getInfoFieldListItem(i);
			FieldItem item = mTemplateItem.getFieldData().getFieldMap(fid);
			// isBottom is true only for the last field.
			CreateView mCreateView = onGetCreateView(container, item, i == mFieldData.getInfoFieldListSize() - 1);
			// Field types outside 1 to 10 yield null and are left out, so the list can be shorter
			// than the field count.
			if (mCreateView != null) {
				mCreateViewList.add(mCreateView);
			}
		
		}

	}

	// picks the input view matching the field type
	private CreateView onGetCreateView(LinearLayout container, FieldItem item, boolean isBottom) {
		// Each view gets null for its field item, so each builds a fresh one carrying the field's
		// fid.
		CreateView mCreateView = null;
		switch (item.getFtype()) {
		case 1:
			mCreateView = new CreateViewText(mActivity, container, item, null, isBottom);
			break;
		case 2:
			mCreateView = new CreateViewAreaText(mActivity, container, item, null, isBottom);
			break;
		case 3:
			mCreateView = new CreateViewNumber(mActivity, container, item, null, isBottom);
			break;
		case 4:
			mCreateView = new CreateViewMoney(mActivity, container, item, null, isBottom);
			break;
		case 5:
			mCreateView = new CreateViewPic(mActivity, container, item, null, isBottom);
			break;
		case 6:
			mCreateView = new CreateViewFile(mActivity, container, item, null, isBottom);
			break;
		case 7:
			mCreateView = new CreateViewRadio(mActivity, container, item, null, isBottom);
			break;
		case 8:
			mCreateView = new CreateViewMultiSelect(mActivity, container, item, null, isBottom);
			break;
		case 9:
			mCreateView = new CreateViewTime(mActivity, container, item, null, isBottom);
			break;
		case 10:
			mCreateView = new CreateViewDate(mActivity, container, item, null, isBottom);
			break;
		}
		return mCreateView;
	}
	
	protected void onSetStarttime(long time) {
		mDxTaskItem.setStime(time);
		// Here time is already a long, so time * 1000 does not overflow int.
		mActivity.onShowStartTime(mDateLogic.getDate(time * 1000, "yyyy-MM-dd HH:mm"));
	}
	
	protected void onSetEndtime(long time) {
		mDxTaskItem.setEtime(time);
		mActivity.onShowEndTime(mDateLogic.getDate(time * 1000, "yyyy-MM-dd HH:mm"));
	}
	
	protected void onGotTaskLeader() {
		Intent intent = new Intent(mActivity, DxTaskLeaderActivity.class);
		intent.putExtra("Staff_Id", mDxTaskItem.getReceiver());
		// Request code 1; the chosen staff comes back through onActivityResult with result code
		// 12021.
		mActivity.startActivityForResult(intent, 1);
	}
	
	protected void onCreateTask(String name) {
		
		// Checks run in order and only the first failure shows a toast. A zero value means unset.
		// Equal start and end times pass, while start 100 and end 50 fail.
		if (mDxTaskItem.getReceiver() == 0) {
			mToast.showToast("选择执行人");
		}else if (mDxTaskItem.getStime() == 0) {
			mToast.showToast("选择开始时间");
		}else if (mDxTaskItem.getEtime() == 0) {
			mToast.showToast("选择截止时间");
		}else if (mDxTaskItem.getStime() > mDxTaskItem.getEtime()) {
			mToast.showToast("截止时间不能早于开始时间");
		}else if (TextUtils.isEmpty(name)) {
			mToast.showToast("输入任务名称");
		}else if (!mApp.getTemplateData().containsTemplateList(mDxTaskItem.getTid())) {
			mToast.showToast("该模板已被管理员停用，请稍候提交");
		}else {
			// The title is set only after every check passes, just before uploading.
			mDxTaskItem.setTitle(name);
			mActivity.onFileUpload(mCreateViewList);
		}
		
		
	}

	protected void onFileUpComplete() {
		// Base URL, team id and slashes are joined, so base "B" and team 7 give "B/7/".
		String downloadUrl = mApp.getUserInfo().getHttp_server_download_url() + "/" + mApp.getUserInfo().getTeamId() + "/";
		for (int i = 0; i < mCreateViewList.size(); i++) {
			CreateView mView = mCreateViewList.get(i);
			// Types 5 and 6 are the picture and file views in onGetCreateView. Only their field
			// items get the download URL.
			if (mView.getFieldItem().getFtype() == 5) {
				mView.getDxTaskFieldItem().onShowImageList(mLogic, downloadUrl);
			} else if (mView.getFieldItem().getFtype() == 6) {
				mView.getDxTaskFieldItem().onShowFileList(mLogic, downloadUrl);
			}
		}
		byte[] data = mJsonManager.getJsonDaXianCreateTask(mDxTaskItem, mCreateViewList);
		mApp.getTcpManager().onAddSendData(false, data);
	}

	protected void onRevDaXianCreateTask(String json) {

		// results[0] is used as the new task id, and a results[2] value below 20000 counts as
		// success.
		int[] results = mJsonManager.onRevDaXianCreateTask(json);
		// The upload dialog is dismissed whether the create succeeded or failed.
		mActivity.onCancelDialog();
		if (results[2] < 20000) {
			mToast.showToast("发布成功");
			
			mDxTaskItem.setTask_id(results[0]);
			
			ReplyItem mReplyItem = new ReplyItem();
			// The receiver is added to the reply's user list only when it is not the current user.
			if (mApp.getUserInfo().getUserId() != mDxTaskItem.getReceiver()) {
				UserItem mItem = new UserItem();
				mItem.setUserId(mDxTaskItem.getReceiver());
				mItem.setUserName(mDxTaskItem.getRname());
				mReplyItem.addUserList(mItem);
			}
			mReplyItem.setContent("创建了任务");
			byte[] data = mJsonManager.getJsonDaXianCreateTaskReply(results[0], mReplyItem);
			mApp.getTcpManager().onAddSendData(false, data);
			
			Intent intent = new Intent();
			// Update and create times both get the current system time before the item is
			// returned.
			mDxTaskItem.setUtime(mApp.getSystermTime());
			mDxTaskItem.setCtime(mApp.getSystermTime());
			intent.putExtra("task_info", mDxTaskItem);
			// The caller receives result code 12028 with the task item under "task_info", and this
			// screen closes.
			mActivity.setResult(12028, intent);
			mActivity.finish();
		}else {
			mToast.showToast("发布失败");
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only 12021 with data is treated as a leader pick. Every other result, including a
		// cancel, goes to each field view in list order.
		if (resultCode == 12021 && data != null) {
			int user_id = data.getIntExtra("Staff_Id", 0);
			StaffItem item = mApp.getDepartData().getStaffMap(user_id);
			mActivity.onShowReceiver(item.getUserName());
			mDxTaskItem.setReceiver(user_id);
			mDxTaskItem.setRname(item.getUserName());
		} else {
			for (int i = 0; i < mCreateViewList.size(); i++) {
				CreateView mView = mCreateViewList.get(i);
				mView.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

}
