/*
 * Builds the list of work-menu entries and turns a tapped entry into the screen it opens. One
 * shared instance is created on the first getInstance call. onInitItem clears a caller-owned list
 * and refills it with nine fixed entries, plus a sign-manager entry when the authority check
 * passes for the current user id. onGotActivity switches on the entry's WorkId and starts the
 * matching activity from the given fragment. Callers that index into the list, such as
 * WorkLogic.onItemClick, rely on the order built here.
 */
package com.quadalix.cn.main;

import android.content.Intent;

import com.quadalix.authority.AuthorityManager;
import com.quadalix.cn.apply.ApplyFragmentActivity;
import com.quadalix.cn.dx.task.DxTaskActivity;
import com.quadalix.cn.job.DailyJobControlActivity;
import com.quadalix.cn.knowledge.KnowledgeBaseActivity;
import com.quadalix.cn.pubnotice.NewsPublicNotice;
import com.quadalix.cn.report.daily.DailyFragmentActivity;
import com.quadalix.cn.rulemanager.RuleListActivity;
import com.quadalix.cn.sign.SignManageActivity;
import com.quadalix.cn.staffstar.UserStarListActivity;
import com.quadalix.cn.track.TrackActivity;
import com.daxian.riguankong.R;

import java.util.ArrayList;

import org.team.data.TeamApplication;

public class WorkInfoLogic {

	/**
	 * Holds the single instance handed out by getInstance; it stays null until the first call.
	 */
	private static WorkInfoLogic mLogic = null;

	/**
	 * Private so the only way to get an instance is through getInstance.
	 */
	private WorkInfoLogic(){

	}

	public static WorkInfoLogic getInstance(){
		if(mLogic == null){
			mLogic = new WorkInfoLogic();
		}
		return mLogic;
	}

	/**
	 * Clearing first means repeated calls rebuild the list instead of appending duplicates. The
	 * position of each entry in mWorkList is its grid position, so reordering these calls changes
	 * which screen a given tap opens.
	 */
	protected void onInitItem(TeamApplication mApp, ArrayList<WorkItem> mWorkList) {
		mWorkList.clear();
		onAddItem(mWorkList, WorkId.Work_Task, R.drawable.work_task, R.string.task_manager_text);
		onAddItem(mWorkList, WorkId.Work_Job, R.drawable.work_job, R.string.work_job_text);
		onAddItem(mWorkList, WorkId.Work_Report, R.drawable.work_report, R.string.work_daily_text);
		onAddItem(mWorkList, WorkId.Work_Notice, R.drawable.work_pubnotice, R.string.administrator_notice_text); 
		onAddItem(mWorkList, WorkId.Work_Apply, R.drawable.work_apply, R.string.work_sign_apply_text); 
		onAddItem(mWorkList, WorkId.Work_Rule, R.drawable.work_rule, R.string.institution_text);
		onAddItem(mWorkList, WorkId.Work_Location, R.drawable.work_location, R.string.location_check);
		onAddItem(mWorkList, WorkId.Work_Knowledge, R.drawable.knowledge_base, R.string.knowledge_base);
		onAddItem(mWorkList, WorkId.Work_Star, R.drawable.work_staffstar, R.string.star_text); 
		// mApp.getUserInfo() must return a user here. A regular user gets 9 entries at positions
		// 0–8; a sign manager gets 10, with Work_Sign_Manager last at position 9.
		if(AuthorityManager.getIntence().isSignManagerUser(mApp.getUserInfo().getUserId())){
			onAddItem(mWorkList, WorkId.Work_Sign_Manager, R.drawable.work_signin_manager, R.string.sign_manager_text);
		}
	}

	/**
	 * Wraps the id, the drawable resource id and the string resource id in a new WorkItem and
	 * appends it to the list.
	 */
	private void onAddItem(ArrayList<WorkItem> mWorkList, WorkId mWorkId, int drawable, int text){
		WorkItem item = new WorkItem();
		item.setWorkInfo(mWorkId, drawable, text);
		mWorkList.add(item);
	}

	/**
	 * Uses the fragment's host activity as the Intent context, so the fragment must be attached
	 * when this runs.
	 */
	protected void onGotActivity(WorkFragment mFragment, WorkItem item) {
		switch (item.getWorkId()) {
		case Work_Task:
			mFragment.startActivity(new Intent(mFragment.getActivity(), DxTaskActivity.class));
			break;
		case Work_Job:
			mFragment.startActivity(new Intent(mFragment.getActivity(), DailyJobControlActivity.class));
			break;
		case Work_Knowledge:
			mFragment.startActivity(new Intent(mFragment.getActivity(), KnowledgeBaseActivity.class));
			break;
		case Work_Report:
			mFragment.startActivity(new Intent(mFragment.getActivity(), DailyFragmentActivity.class));
			break;
		case Work_Notice:
			mFragment.startActivity(new Intent(mFragment.getActivity(), NewsPublicNotice.class));
			break;
		case Work_Apply: 
			mFragment.startActivity(new Intent(mFragment.getActivity(), ApplyFragmentActivity.class));
			break;
		case Work_Rule:
			mFragment.startActivity(new Intent(mFragment.getActivity(), RuleListActivity.class));
			break;
		case Work_Location: 
			mFragment.startActivity(new Intent(mFragment.getActivity(), TrackActivity.class));
			break;
		case Work_Star:
			mFragment.startActivity(new Intent(mFragment.getActivity(), UserStarListActivity.class));
			break;
		case Work_Sign_Manager: 
			mFragment.startActivity(new Intent(mFragment.getActivity(), SignManageActivity.class));
			break;
		// Any WorkId without a case here is ignored, so a tap on it opens nothing.
		default:
			break;
		}
	}
}
