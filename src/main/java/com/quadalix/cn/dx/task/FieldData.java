/*
 * Holds one template's fields: a map from fid to FieldItem plus two ordered fid lists that say
 * which fields belong to the info part and which to the feedback part.
 * DxTaskJsonManager.getDaXianTemplateItem clears it, then fills it through getFieldMap and the two
 * add methods; screens walk a list by index and look each fid up in the map.
 */
package com.quadalix.cn.dx.task;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields of one template: info fields are filled when the task is created, feek fields hold
 * the executor's feedback. Both lists hold fids in display order.
 */
public class FieldData {

	private ArrayList<Integer> mInfoFieldList = new ArrayList<Integer>();
	private ArrayList<Integer> mFeekFieldList = new ArrayList<Integer>();
	/**
	 * Holds every field named in either list; a fid in both lists maps to one shared item.
	 */
	private HashMap<Integer, FieldItem> mFieldMap = new HashMap<Integer, FieldItem>();

	public int getInfoFieldListSize() {
		return mInfoFieldList.size();
	}

	public int getInfoFieldListItem(int index) {
		return mInfoFieldList.get(index);
	}

	/**
	 * No duplicate check: adding the same fid twice lists the field twice.
	 */
	public void addInfoFieldList(int fid) {
		mInfoFieldList.add(fid);
	}

	public int getFeekFieldListSize() {
		return mFeekFieldList.size();
	}

	public int getFeekFieldListItem(int index) {
		return mFeekFieldList.get(index);
	}

	public void addFeekFieldList(int fid) {
		mFeekFieldList.add(fid);
	}

	/**
	 * Clears the lists and the map together, so no listed fid is left without its item.
	 */
	public void onClear() {
		mInfoFieldList.clear();
		mFeekFieldList.clear();
		mFieldMap.clear();
	}

	/** Never null: an unknown fid gets a new item, stored. */
	public FieldItem getFieldMap(int fid) {
		FieldItem item = mFieldMap.get(fid);
		if (item == null) {
			item = new FieldItem();
			item.setFid(fid);
			mFieldMap.put(fid, item);
		}
		return item;
	}

}
