/*
 * Holds the filter state behind a daily job list screen and turns it into a page of job ids.
 * Title, staff, department, class and date choices each update a field and then call onScreen.
 * onScreen walks JobData's stored ids in order and keeps those that pass every filter. Ids whose
 * item has is_get 0 are sent in an info-list request over the TCP manager. The reply comes back
 * through the receiver that onInitData registers, reloads JobData from SQLite, and only then
 * refreshes mJobList and the activity.
 */
package com.quadalix.cn.job;

import android.content.Intent;
import android.content.IntentFilter;

import com.daxian.riguankong.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.team.data.TeamApplication;

public class DailyJobControlLogic {
	
	/**
	 * Negative sentinels for title_type, outside the range of mTitle indexes. They are set only by
	 * onActivityResult, when a staff member or a department is picked.
	 */
	private final int staff_type = -1;
	private final int did_type = -2;
	
	private DailyJobControlActivity mActivity;
	private TeamApplication mApp;
	private JobJsonManager mJobJsonManager;
	private DailyJobControlReceiver mReceiver;
	
	private String[] mTitle;
	private String[] mUser;
	/**
	 * Staff ids for the picked department. isTitleType matches job creators against this list when
	 * title_type is did_type.
	 */
	private ArrayList<Integer> mUnderList;
	
	/**
	 * Class filter labels. Slot 0 is the all-types entry and slot i+1 names the class at index i
	 * of the app's class list, an alignment that isClassType relies on.
	 */
	private String [] mType;
	
	/**
	 * title_type is an mTitle index or one of the sentinels above. job_type is an mType index,
	 * with 0 meaning all classes. showYear 0 means no date filter.
	 */
	private int title_type = 0;
	private int job_type = 0;
	private int showYear = 0;
	private int showMonth = 0;
	private int showDay = 0;
	
	private JobData mJobData;
	
	/**
	 * Ids handed to the activity for display. The list is cleared and refilled rather than
	 * reassigned, so the reference returned by getJobList stays current.
	 */
	private ArrayList<Integer> mJobList;
	
	/**
	 * After a pick, at most one of did and user_id is non-zero, because each branch of
	 * onActivityResult clears the other.
	 */
	private int did;
	private int user_id;
	
	public DailyJobControlLogic(DailyJobControlActivity mActivity){
		this.mActivity = mActivity;
		this.mApp = (TeamApplication) mActivity.getApplication();
		this.mJobJsonManager = JobJsonManager.getInstance(mApp);
		mTitle = mActivity.getResources().getStringArray(R.array.jop_title);
		mUser = mActivity.getResources().getStringArray(R.array.sale_funnel_search);
		mUnderList = new ArrayList<Integer>();
		mType = new String[]{"全部类型"};
		mJobData = new JobData();
		
		mJobList = new ArrayList<Integer>();
	}
	
	protected String[] getTitle(){
		return mTitle;
	}
	
	protected String[] getUser(){
		return mUser;
	}
	
	protected String[] getType(){
		return mType;
	}
	
	protected int getTitle_type(){
		return title_type;
	}
	
	/**
	 * Maps the sentinels onto positions past the mTitle entries, while ordinary types return
	 * unchanged. With three titles, did_type gives 3 and staff_type gives 4.
	 */
	protected int getTitle_index(){
		int index = 0;
		if(title_type == staff_type){
			index = mTitle.length + 1;
		}else if(title_type == did_type){
			index = mTitle.length;
		}else{
			index = title_type;
		}
		return index;
	}
	
	protected int getJop_type(){
		return job_type;
	}
	
	protected int getShowYear(){
		return showYear;
	}
	
	protected int getShowMonth(){
		return showMonth;
	}
	
	protected int getShowDay(){
		return showDay;
	}
	
	protected ArrayList<Integer> getJobList(){
		return mJobList;
	}
	
	protected JobData getJobData(){
		return mJobData;
	}
	
	/**
	 * Listens for every JsonClient broadcast and leaves filtering by type to the receiver.
	 * onUnRegisterReceiver unregisters this same instance.
	 */
	public void onRegisterReceiver() {
		mReceiver = new DailyJobControlReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.team.data.JsonClient.Action");
		mActivity.registerReceiver(mReceiver, filter);
	}

	public void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Registers the receiver before anything can send a request, so no reply is missed. Then it
	 * rebuilds the class labels and shows either the fixed daily-control title for type 0 or the
	 * matching mTitle entry.
	 */
	protected void onInitData(){
		onRegisterReceiver();
		onClassUpdated();
		if (title_type == 0) {
			mActivity.onShowTitle("日管控");
		}else {
			mActivity.onShowTitle(mTitle[title_type]);
		}
	}
	
	/**
	 * Reallocates mType with one extra leading slot. With three classes it has four entries, and
	 * job_type 2 then means the class at list index 1.
	 */
	protected void onClassUpdated(){
		mType = new String[mApp.getJobClassData().getJobClassListSize() + 1];
		mType[0] = "全部类型"; 
		for(int i = 0; i < mApp.getJobClassData().getJobClassListSize(); i ++){
			int class_id = mApp.getJobClassData().getJobClassListItem(i);
			JobClassItem item = mApp.getJobClassData().getJobClassMap(class_id);
			mType[i + 1] = item.getClass_name();
		}
		mActivity.onClassUpdated(mType);
	}

	protected void onSiftTitle(int title_type) {
		// Only real mTitle indexes are accepted, so the sentinels cannot be reached from here. The
		// screen restarts at one page of SHOW_MAX_SIZE.
		if(title_type >= 0 && title_type < mTitle.length){
			this.title_type = title_type;
			if (title_type == 0) {
				mActivity.onShowTitle("日管控");
			}else {
				mActivity.onShowTitle(mTitle[title_type]);
			}
			onScreen(JobData.SHOW_MAX_SIZE);
		}
	}
	
	protected void onSiftUser(int type){
		// Type 1 opens the staff search seeded with the current user_id; type 0 opens the
		// department search seeded with did; other values do nothing. Both results return through
		// onActivityResult.
		if(type == 1){
			Intent intent = new Intent(mActivity,SearchJobActivity.class);
			intent.putExtra("Staff_Id", user_id);
			mActivity.startActivityForResult(intent, 1);
		}else if(type == 0){
			Intent intent = new Intent(mActivity,SearchJobDidActivity.class);
			intent.putExtra("Did", did);
			mActivity.startActivityForResult(intent, 1);
		}
	}

	protected void onSiftType(int job_type) {
		// Out-of-range indexes are ignored, because mType is resized whenever onClassUpdated runs.
		if(job_type >= 0 && job_type < mType.length){
			this.job_type = job_type;
			mActivity.onShowType(mType[job_type]);
			onScreen(JobData.SHOW_MAX_SIZE);
		}
	}
	
	protected void onDateSelected(int year, int month, int day) {
		// Only a changed date triggers work. Year 0 clears the date filter and shows the all-dates
		// label, and the head view is refreshed before re-screening.
		if(year != showYear || month != showMonth || day != showDay){
			this.showYear = year;
			this.showMonth = month;
			this.showDay = day;
			if(showYear != 0){
				mActivity.onShowDate(year + "/" + month + "/" + day);
			}else{
				mActivity.onShowDate("全部日期");
			}
			mActivity.onRefreshHeadView();	
			onScreen(JobData.SHOW_MAX_SIZE);
		}
	}
	
	/**
	 * Rebuilds JobData's show list from the start on each call, so paging works by asking for a
	 * larger max_size rather than by appending.
	 */
	protected void onScreen(int max_size) {
		ArrayList<Integer> mJobIdList = new ArrayList<Integer>();
		mJobData.clearJobShowList();
		int job_id;
		JobItem item;
		boolean isLock = false;
		boolean isTitle = false;
		boolean isClass = false;
		boolean isDate = false;
		for(int i = 0; i < mJobData.getJobListSize(); i ++){
			// Scanning stops once max_size matches are collected; ids past that point are not
			// read.
			if(mJobData.getJobShowListSize() < max_size){
				job_id = mJobData.getJobListItem(i);
				item = mJobData.getJobMap(job_id);

				isTitle = isTitleType(item);
				isClass = isClassType(item);
				isDate = isDateType(item);
				
				if(isTitle && isClass && isDate){
					mJobData.addJobShowList(job_id);
					if(item.getIs_get() == 0){
						mJobIdList.add(job_id);
					}
				}
				
				// The lock is set only when the last stored id is reached with room still left,
				// meaning the whole list was examined. With an empty list the loop never runs and
				// the lock stays false.
				if(i == mJobData.getJobListSize() - 1){
					isLock = true;
				}
				
			}else{
				break;
			}
		}
		mJobData.setLock(isLock);
		
		// If any shown item has is_get 0, those ids are requested and the UI update waits for the
		// info-list reply. Otherwise the show list is published at once.
		if(mJobIdList.size() > 0){
			byte[] data = mJobJsonManager.getJsonGetDailyJobControlInfoList(mJobIdList);
			mApp.getTcpManager().onAddSendData(false, data);
		}else{
			mActivity.onRefreshComplete();
			mActivity.onSetFooterLock(mJobData.isLock());
			mJobList.clear();
			mJobList.addAll(mJobData.getJobShowList());
			mActivity.onNotifyDataSetChanged();
		}
	}

	/**
	 * Type 0 accepts every job and 1 only jobs created by the signed-in user. staff_type accepts
	 * jobs created by the picked user_id, and did_type jobs whose creator is in mUnderList.
	 */
	private boolean isTitleType(JobItem item) {
		return title_type == 0 
				|| (title_type == 1 && mApp.getUserInfo().getUserId() == item.getCreator())
				|| (title_type == staff_type && item.getCreator() == user_id)
				|| (title_type == did_type && mUnderList.contains(item.getCreator()));
	}

	/**
	 * job_type counts from 1 for real classes, so job_type 2 reads class list index 1 and matches
	 * that class_id. An index beyond the current class list matches nothing.
	 */
	private boolean isClassType(JobItem item) {
		boolean flag = false;
		if(job_type == 0){
			flag = true;
		}else if(mApp.getJobClassData().getJobClassListSize() > job_type - 1 && job_type > 0){
			int class_id = mApp.getJobClassData().getJobClassListItem(job_type - 1);
			if(item.getClass_id() == class_id){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * ctime is treated as seconds and scaled to milliseconds. Calendar months count from 0, so 1
	 * is added before comparing with showMonth. The default time zone decides which day a job
	 * falls on.
	 */
	private boolean isDateType(JobItem item) {
		boolean flag = false;
		if(showYear > 0){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(item.getCtime() * 1000L);
			int year = calendar.get(Calendar.YEAR);
			int momth = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if(year == showYear && momth == showMonth && day == showDay){
				flag = true;
			}
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * Each result code selects a branch: one reads a Did extra, one a Staff_Id extra and one a
	 * job_item parcel. A missing id extra yields 0, and the pick is then ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 10106 && data != null){
			did = data.getIntExtra("Did", 0);
			if(did > 0){
				// Clearing user_id drops the staff filter, and mUnderList is emptied before it is
				// refilled for the new department.
				this.user_id = 0;
				title_type = did_type;
				mUnderList.clear();
				mApp.getDepartData().getUnderStaffList(mUnderList, did);
				String name = mApp.getDepartData().getDepartMap(did).getDepartName();
				// Names longer than four characters are cut before the daily-control suffix: a
				// six-character name shows its first four followed by "...".
				if(name.length() > 4){
					name = name.substring(0, 4) + "...";
				}
				mActivity.onShowTitle(name + "的日管控");
				onScreen(JobData.SHOW_MAX_SIZE);
			}	
		}else if(resultCode == 10082 && data != null){
			user_id = data.getIntExtra("Staff_Id", 0);
			if(user_id > 0){
				this.did = 0;
				title_type = staff_type;
				String name = mApp.getDepartData().getStaffMap(user_id).getUserName();
				if(name.length() > 4){
					name = name.substring(0, 4) + "...";
				}
				mActivity.onShowTitle(name + "的日管控");
				onScreen(JobData.SHOW_MAX_SIZE);
			}
			
		}else if (resultCode == 12018 && data != null) {
			JobItem item = data.getParcelableExtra("job_item");
			if(item != null){
				// The new job goes to the front of the full list. It is added to the displayed
				// list directly, and only if it passes the current filters, instead of re-running
				// onScreen.
				mJobData.addJobList(0, item.getJob_id());
				mJobData.putJobMap(item);
				
				boolean isTitle = isTitleType(item);
				boolean isClass = isClassType(item);
				boolean isDate = isDateType(item);
				
				if(isTitle && isClass && isDate){
					mJobList.add(0, item.getJob_id());
				}
				
				mActivity.onNotifyDataSetChanged();
			}
		}
	}
	
	protected void onHeadLoading(){
		// Requests the id list starting from the time stored in SQLite for this team and user. The
		// reply is handled by onRevDaXianGetDailyJobControlIdList.
		int team_id = mApp.getUserInfo().getTeamId();
		int user_id = mApp.getUserInfo().getUserId();
		long ctime = mApp.getSQLiteHelper().queryDailyJobControlTime(mApp, team_id, user_id);
		byte[] data = mJobJsonManager.getJsonGetDailyJobControlIdList(ctime);
		mApp.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onFootLoading(){
		// Re-screens with one more page: with 20 shown, onScreen(40) runs from the start of the
		// list.
		onScreen(mJobData.getJobShowListSize() + JobData.SHOW_MAX_SIZE);
	}

	protected void onRevDaXianGetDailyJobControlIdList(String json) {
		long[] results = mJobJsonManager.onRevDaXianGetDailyJobControlIdList(json);
		// Any status other than 1 sends another id-list request from results[2], so replies chain
		// until the status is 1. JobData is then reloaded from SQLite and screened from the first
		// page.
		if (results[1]!=1) {
			byte[] data = mJobJsonManager.getJsonGetDailyJobControlIdList(results[2]);
			mApp.getTcpManager().onAddSendData(true, data);
		}else{
			int team_id = mApp.getUserInfo().getTeamId();
			int user_id = mApp.getUserInfo().getUserId();
			mApp.getSQLiteHelper().queryDailyJobControl(mApp, team_id, user_id, mJobData);
			onScreen(JobData.SHOW_MAX_SIZE);
		}
	}

	protected void onRevDaXianGetDailyJobControlInfoList(String json) {
		int[] results = mJobJsonManager.onRevDaXianGetDailyJobControlInfoList(json);
		// Only a status of 1 reloads JobData from SQLite and publishes the show list; other
		// statuses change nothing here.
		if (results[1] == 1) {
			int team_id = mApp.getUserInfo().getTeamId();
			int user_id = mApp.getUserInfo().getUserId();
			mApp.getSQLiteHelper().queryDailyJobControl(mApp, team_id, user_id, mJobData);
			mActivity.onRefreshComplete();
			mActivity.onSetFooterLock(mJobData.isLock());
			mJobList.clear();
			mJobList.addAll(mJobData.getJobShowList());
			mActivity.onNotifyDataSetChanged();
		}
	}

	protected void onGotCreateJob() {
		// The result comes back to onActivityResult, where a returned job_item is inserted at the
		// top.
		Intent intent =new Intent(mActivity, CreateJobActivity.class);
		mActivity.startActivityForResult(intent, 1);
	}
}
