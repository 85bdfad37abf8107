/*
 * Keeps job classes as an ordered id list plus an id-to-item map, and the two are updated
 * separately, so clearing the list leaves the map intact. getJobClassMap never returns null. On a
 * miss it creates and stores an item carrying only the id, so a lookup for an unknown id also
 * grows the map.
 */
package com.quadalix.cn.job;

import java.util.ArrayList;
import java.util.HashMap;

public class JobClassData {
	
	private HashMap<Integer, JobClassItem> mJobClassMap;
	
	private ArrayList<Integer> mJobClassList;
	
	public JobClassData(){
		mJobClassMap = new HashMap<Integer, JobClassItem>();
		mJobClassList = new ArrayList<Integer>();
	}

	public ArrayList<Integer> getJobClassList() {
		return mJobClassList;
	}
	
	public int getJobClassListItem(int index){
		return mJobClassList.get(index);
	}
	
	public int getJobClassListSize(){
		return mJobClassList.size();
	}

	public void addJobClassList(int class_id) {
		this.mJobClassList.add(class_id);
	}
	
	public void clearJobClassList(){
		mJobClassList.clear();
	}
	
	public boolean containsJobClassList(int class_id){
		return mJobClassList.contains(class_id);
	}
	
	public JobClassItem getJobClassMap(int class_id){
		JobClassItem item = mJobClassMap.get(class_id);
		if(item == null){
			item = new JobClassItem();
			item.setClass_id(class_id);
			mJobClassMap.put(class_id, item);
		}
		return item;
	}
	
}
