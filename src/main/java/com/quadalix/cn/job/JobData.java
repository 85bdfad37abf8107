/*
 * Stores jobs three ways: a full ordered id list, a show list of ids that passed the current
 * filters, and an id-to-item map. The lock flag records whether the last screening examined every
 * id in the full list. getJobMap never returns null, since a miss creates a bare JobItem with that
 * id and stores it.
 */
package com.quadalix.cn.job;

import java.util.ArrayList;
import java.util.HashMap;

public class JobData {
	
	/**
	 * Page size, used for the first screen and added for each further page.
	 */
	public static final int SHOW_MAX_SIZE = 20;
	
	private ArrayList<Integer> mJobList;
	private ArrayList<Integer> mJobShowList;
	private HashMap<Integer, JobItem> mJobMap;
	private boolean isLock = false;

	public JobData() {
		mJobList = new ArrayList<Integer>();
		mJobShowList = new ArrayList<Integer>();
		mJobMap = new HashMap<Integer, JobItem>();
	}

	public ArrayList<Integer> getJobList() {
		return mJobList;
	}
	
	public int getJobListItem(int index){
		return mJobList.get(index);
	}
	
	public int getJobListSize(){
		return mJobList.size();
	}

	public boolean containsJobList(int job_id) {
		return mJobList.contains(job_id);
	}

	public void addJobList(int job_id) {
		this.mJobList.add(job_id);
	}
	
	/**
	 * Index 0 puts a newly created job first.
	 */
	public void addJobList(int index,int job_id) {
		this.mJobList.add(index,job_id);
	}

	public void clearJopList() {
		this.mJobList.clear();
	}

	public ArrayList<Integer> getJobShowList() {
		return mJobShowList;
	}
	
	public int getJobShowListItem(int index){
		return mJobShowList.get(index);
	}
	
	public int getJobShowListSize(){
		return mJobShowList.size();
	}

	public void addJobShowList(int job_id) {
		this.mJobShowList.add(job_id);
	}

	public void clearJobShowList() {
		this.mJobShowList.clear();
	}

	public JobItem getJobMap(int job_id) {
		JobItem item = mJobMap.get(job_id);
		if(item == null){
			item = new JobItem();
			item.setJob_id(job_id);
			mJobMap.put(job_id, item);
		}
		return item;
	}
	
	public void putJobMap(JobItem item){
		mJobMap.put(item.getJob_id(), item);
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}
	

}
