/*
 * Keeps the team's departments and staff in memory, each as an id list in reply order plus a map
 * from id to item. onRevTeamData parses a reply into fresh local collections and swaps all four
 * fields only after both arrays are read, so readers see the old set or the new one, never a mix.
 * getUnderStaffList walks each staff member's parent chain through isUnder to collect everyone at
 * or below a department.
 */
package com.quadalix.cn.depart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.TextLogic;

/**
 * Staff and departments of the team, filled from the 1007 team-data reply: "depart_list" of
 * {did, depart_name, parent_did} and "staff_list" of {user_id, user_name, did, head_url}, text
 * URL-encoded.
 */
public class DepartData {

	private ArrayList<Integer> mStaffList = new ArrayList<Integer>();
	private HashMap<Integer, StaffItem> mStaffMap = new HashMap<Integer, StaffItem>();
	/**
	 * A did repeated in one reply appears twice in the list, while the map keeps only the last
	 * entry for it.
	 */
	private ArrayList<Integer> mDepartList = new ArrayList<Integer>();
	private HashMap<Integer, DepartItem> mDepartMap = new HashMap<Integer, DepartItem>();

	public DepartData() {
	}

	/**
	 * Replaces all staff and departments. A reply that does not parse leaves the old data.
	 */
	public void onRevTeamData(String json) {
		try {
			JSONObject person = new JSONObject(json);
			TextLogic text = TextLogic.getIntent();
			ArrayList<Integer> departList = new ArrayList<Integer>();
			HashMap<Integer, DepartItem> departMap = new HashMap<Integer, DepartItem>();
			JSONArray array = person.optJSONArray("depart_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// isNull is true for a missing key as well as for JSON null, so entries without an
				// id are dropped; getInt can still throw on a non-number, which ends the whole
				// reload and keeps the old data.
				if (obj.isNull("did")) {
					continue;
				}
				DepartItem item = new DepartItem();
				item.setDid(obj.getInt("did"));
				item.setParentDid(obj.optInt("parent_did", 0));
				item.setDepartName(text.deCodeUrl(obj.optString("depart_name", "")));
				departList.add(item.getDid());
				departMap.put(item.getDid(), item);
			}
			ArrayList<Integer> staffList = new ArrayList<Integer>();
			HashMap<Integer, StaffItem> staffMap = new HashMap<Integer, StaffItem>();
			array = person.optJSONArray("staff_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj.isNull("user_id")) {
					continue;
				}
				StaffItem item = new StaffItem();
				item.setUserId(obj.getInt("user_id"));
				item.setDid(obj.optInt("did", 0));
				item.setUserName(text.deCodeUrl(obj.optString("user_name", "")));
				item.setUserUrl(text.deCodeUrl(obj.optString("head_url", "")));
				staffList.add(item.getUserId());
				staffMap.put(item.getUserId(), item);
			}
			// Lists handed out earlier by the getters are replaced here rather than changed, so
			// such references keep the old data.
			mDepartList = departList;
			mDepartMap = departMap;
			mStaffList = staffList;
			mStaffMap = staffMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Integer> getStaffList() {
		return mStaffList;
	}

	public ArrayList<Integer> getDepartList() {
		return mDepartList;
	}

	/**
	 * Never returns null: an unknown id gives a blank item (not stored).
	 */
	public StaffItem getStaffMap(int user_id) {
		StaffItem item = mStaffMap.get(user_id);
		if (item == null) {
			item = new StaffItem();
			item.setUserId(user_id);
		}
		return item;
	}

	/**
	 * Like getStaffMap, an unknown did gives a blank item with parent 0 that is not stored;
	 * isUnder and the pickers rely on that 0 to end their walks.
	 */
	public DepartItem getDepartMap(int did) {
		DepartItem item = mDepartMap.get(did);
		if (item == null) {
			item = new DepartItem();
			item.setDid(did);
		}
		return item;
	}

	/**
	 * Adds to list the staff of did and of every department under it.
	 */
	public void getUnderStaffList(ArrayList<Integer> list, int did) {
		for (int user_id : mStaffList) {
			// Staff already in list are skipped, so calls for several departments can share one
			// list without duplicates.
			if (isUnder(getStaffMap(user_id).getDid(), did) && !list.contains(user_id)) {
				list.add(user_id);
			}
		}
	}

	/**
	 * Example: with 2 under 1 and 3 under 2, isUnder(3, 1) steps through 3, 2 and 1 and returns
	 * true; a child of 0 is never under anything, even when did is 0.
	 */
	private boolean isUnder(int child, int did) {
		// The depth bound stops a cycle in bad data from looping forever.
		for (int i = 0; child > 0 && i <= mDepartList.size(); i++) {
			if (child == did) {
				return true;
			}
			// An unknown department comes back blank with parent 0, which ends the walk.
			child = getDepartMap(child).getParentDid();
		}
		return false;
	}
}
