/*
 * Backs the work screen fragment: it owns the menu list, shows the first sign-in and sign-out
 * times of the day, and opens the sign clock screen. The constructor gathers app-wide helpers and
 * works out the start of the day given by the app's system time. onInitData fills the menu through
 * WorkInfoLogic, refreshes the fragment, then queues a request for today's sign info. onShowSign,
 * onSignInClock and onSignOutClock each read the application's shared SignDayItem and use the
 * first entry whose check_sort is 1. onActivityResult redraws the sign times when the clock screen
 * returns result code 1020.
 */
package com.quadalix.cn.main;

import android.content.Intent;

import com.quadalix.cn.sign.ConfigItem;
import com.quadalix.cn.sign.SignCalendarActivity;
import com.quadalix.cn.sign.SignClockActivity;
import com.quadalix.cn.sign.SignConfigItem;
import com.quadalix.cn.sign.SignDayItem;
import com.quadalix.cn.sign.SignItem;
import com.quadalix.cn.sign.SignJsonManager;
import com.quadalix.cn.sign.WorkDayConfig;
import com.daxian.riguankong.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.team.data.TeamApplication;
import org.team.log.TeamToast;
import org.team.logic.DateLogic;

public class WorkLogic {

	/**
	 * Calendar year of the app's system time; it selects which year's sign config is used.
	 */
	private final int sys_year;
	/**
	 * Midnight of the current day, in seconds. Config in and out times are added to it as offsets.
	 */
	private final long sys_time;

	private WorkFragment mFragment;
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	private TeamToast mToast;

	private WorkDayConfig mWorkDayConfig;

	private ArrayList<WorkItem> mWorkList;

	protected WorkLogic(WorkFragment mFragment){
		this.mFragment = mFragment;
		// The fragment must already be attached, and its application must be a TeamApplication, or
		// this cast throws ClassCastException.
		this.mApp = (TeamApplication) mFragment.getActivity().getApplication();
		this.mWorkDayConfig = WorkDayConfig.getIntence(mApp);
		this.mWorkList = new ArrayList<WorkItem>();
		this.mToast = TeamToast.getToast(mFragment.getActivity());
		this.mDateLogic = new DateLogic(mApp);

		Calendar calendar = Calendar.getInstance();
		// The system time is treated as seconds, hence the multiplication; 1000L keeps the product
		// in long arithmetic.
		calendar.setTimeInMillis(mApp.getSystermTime() * 1000L);
		sys_year = calendar.get(Calendar.YEAR);
		int sys_month = calendar.get(Calendar.MONTH) + 1;
		int sys_day = calendar.get(Calendar.DAY_OF_MONTH);
		// This zeroes hour, minute and second but not milliseconds. For 14:35:20.789, the .789
		// survives set and is dropped by the integer division below, leaving midnight in whole
		// seconds in the device's default time zone.
		calendar.set(sys_year, sys_month - 1, sys_day, 0, 0, 0);
		sys_time = calendar.getTimeInMillis() / 1000;
	}

	protected ArrayList<WorkItem> getWorkList(){
		return mWorkList;
	}

	protected void onInitData(){
		onInitItem();
		// The menu is built and shown before the sign-info request is queued, so the grid does not
		// wait for the network.
		byte[] data = new SignJsonManager(mApp).getTodaySignedInfo();
		mApp.getTcpManager().onAddSendData(true, data);
	}

	protected void onInitItem() {
		WorkInfoLogic.getInstance().onInitItem(mApp, mWorkList);
		mFragment.onNotifyDataSetChanged();
	}

	/**
	 * Sign times are stored in seconds and multiplied by 1000 for getDate. If no entry has
	 * check_sort 1, or it has no sign-in time, both fields are cleared.
	 */
	protected void onShowSign(){
		SignDayItem mDayItem = mApp.getSignDayItem();
		SignItem item = null;
		for (int i = 0; i < mDayItem.getSignListSize(); i++) {
			SignItem mSignItem = mDayItem.getSignListItem(i);
			if(1 == mSignItem.getCheck_sort()){
				item = mSignItem;
				break;
			}
		}

		if(item != null){
			if(item.getSign_in_time() > 0){
				mFragment.onSetSignIn(true, mDateLogic.getDate(item.getSign_in_time() * 1000, "HH:mm"));
				// A sign-out time is shown only after a sign-in exists. An out time without an in
				// time falls into the branch that clears both fields.
				if(item.getSign_out_time() > 0){
					mFragment.onSetSignOut(true, mDateLogic.getDate(item.getSign_out_time() * 1000, "HH:mm"));
				}else{
					mFragment.onSetSignOut(false, "");
				}
			}else{
				mFragment.onSetSignIn(false, "");
				mFragment.onSetSignOut(false, "");
			}
		}else{
			mFragment.onSetSignIn(false, "");
			mFragment.onSetSignOut(false, "");
		}
	}

	/**
	 * index must be a valid position in mWorkList, which follows the order set in
	 * WorkInfoLogic.onInitItem.
	 */
	protected void onItemClick(int index) {
		WorkItem item = mWorkList.get(index);
		WorkInfoLogic.getInstance().onGotActivity(mFragment, item);
	}

	protected void onGotSign(){
		mFragment.startActivity(new Intent(mFragment.getActivity(), SignCalendarActivity.class));
	}

	/**
	 * If no entry has check_sort 1, a new one is created and added to the shared day item, so
	 * later onShowSign calls and the clock screen can find it.
	 */
	protected void onSignInClock() {
		SignDayItem mDayItem = mApp.getSignDayItem();
		SignItem item = null;
		for (int i = 0; i < mDayItem.getSignListSize(); i++) {
			SignItem mSignItem = mDayItem.getSignListItem(i);
			if(1 == mSignItem.getCheck_sort()){
				item = mSignItem;
				break;
			}
		}

		if(item == null){
			item = new SignItem();
			item.setCheck_sort(1);
			mDayItem.addSignList(item);
		}

		// config_id 0 marks an entry not yet bound to a config. It takes values from the first
		// config entry of sys_year with the same check_sort, turning offsets into absolute
		// seconds: an offset of 32400 gives sys_time + 32400, nine hours after midnight. If
		// nothing matches, config_id stays 0 and that is what is passed on.
		if(item.getConfig_id() == 0){
			ConfigItem mConfigItem = mWorkDayConfig.getConfigMap(sys_year);
			for (int i = 0; i < mConfigItem.getSignConfigItemSize(); i++) {
				SignConfigItem configItem = mConfigItem.getSignConfigItemItem(i);
				if(configItem.getCheck_sort() == item.getCheck_sort()){
					item.setConfig_id(configItem.getConfig_id());
					item.setCheck_sort(configItem.getCheck_sort());
					item.setSystem_in_time(sys_time + configItem.getSystem_in_time());
					item.setSystem_out_time(sys_time + configItem.getSystem_out_time());
					item.setLate_time(configItem.getLate_length());
					item.setLeave_time(configItem.getLeave_length());
					break;
				}
			} 
		}

		Intent intent = new Intent(mFragment.getActivity(), SignClockActivity.class);
		// signed_type 1 asks the clock screen for sign-in; sign_size is the number of config
		// entries for the year. Request code 1 comes back through onActivityResult.
		intent.putExtra("signed_type", 1);
		intent.putExtra("sign_size", mWorkDayConfig.getConfigMap(sys_year).getSignConfigItemSize());
		intent.putExtra("Config_id", item.getConfig_id());
		mFragment.startActivityForResult(intent, 1);
	}

	/**
	 * Matches onSignInClock except in two ways. A newly created item is neither given check_sort 1
	 * nor added to the day list, so it serves only this call. The clock screen opens only when a
	 * sign-in time exists.
	 */
	protected void onSignOutClock() {
		SignDayItem mDayItem = mApp.getSignDayItem();
		SignItem item = null;
		for (int i = 0; i < mDayItem.getSignListSize(); i++) {
			SignItem mSignItem = mDayItem.getSignListItem(i);
			if(1 == mSignItem.getCheck_sort()){
				item = mSignItem;
				break;
			}
		}

		if(item == null){
			item = new SignItem();
		}

		if(item.getConfig_id() == 0){
			ConfigItem mConfigItem = mWorkDayConfig.getConfigMap(sys_year);
			for (int i = 0; i < mConfigItem.getSignConfigItemSize(); i++) {
				SignConfigItem configItem = mConfigItem.getSignConfigItemItem(i);
				if(configItem.getCheck_sort() == item.getCheck_sort()){
					item.setConfig_id(configItem.getConfig_id());
					item.setCheck_sort(configItem.getCheck_sort());
					item.setSystem_in_time(sys_time + configItem.getSystem_in_time());
					item.setSystem_out_time(sys_time + configItem.getSystem_out_time());
					item.setLate_time(configItem.getLate_length());
					item.setLeave_time(configItem.getLeave_length());
					break;
				}
			} 
		}

		// Without a recorded sign-in, the user gets a toast instead of the sign-out clock, with
		// signed_type 2.
		if(item.getSign_in_time() > 0){
			Intent intent = new Intent(mFragment.getActivity(), SignClockActivity.class);
			intent.putExtra("signed_type", 2);
			intent.putExtra("sign_size", mWorkDayConfig.getConfigMap(sys_year).getSignConfigItemSize());
			intent.putExtra("Config_id", item.getConfig_id());
			mFragment.startActivityForResult(intent, 1);
		}
		else{
			mToast.showToast(R.string.sign_failure_not_in_prompt);
		}
	}

	/**
	 * requestCode is not checked; result code 1020 alone triggers a redraw of the sign times.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == 1020){
			onShowSign();
		}
	}

}
