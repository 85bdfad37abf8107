/*
 * Keeps the team's templates as an ordered list of tids plus a map from tid to TemplateItem.
 * onRevTeamData builds both into new collections and swaps them in only when the whole array has
 * been read. Each TemplateItem keeps only its name and its raw JSON here; its fields are parsed
 * later, on request.
 */
package com.quadalix.cn.dx.task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.TextLogic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The enabled task templates of the team, from the "template_list" of the 1007 team data.
 */
public class TemplateData {

	private ArrayList<Integer> mTemplateList = new ArrayList<Integer>();
	private HashMap<Integer, TemplateItem> mTemplateMap = new HashMap<Integer, TemplateItem>();

	public TemplateData() {
	}

	/**
	 * Replaces the template list; a reply that does not parse leaves the old one. Each entry keeps
	 * its own JSON so its fields can be read when a screen needs them.
	 */
	public void onRevTeamData(String json) {
		try {
			// A missing "template_list" gives null, and the loop then runs zero times, so the team
			// ends up with no templates.
			JSONArray array = new JSONObject(json).optJSONArray("template_list");
			ArrayList<Integer> list = new ArrayList<Integer>();
			HashMap<Integer, TemplateItem> map = new HashMap<Integer, TemplateItem>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Entries without a tid are skipped, so the list holds only usable ids.
				if (obj.isNull("tid")) {
					continue;
				}
				int tid = obj.getInt("tid");
				TemplateItem item = new TemplateItem();
				item.setTname(TextLogic.getIntent().deCodeUrl(obj.optString("template_name", "")));
				// The whole entry is stored, so its field arrays can be parsed later by
				// DxTaskJsonManager.getDaXianTemplateItem.
				item.setField_json(obj.toString());
				list.add(tid);
				map.put(tid, item);
			}
			// Swapped only after the loop, so readers never see a half-built list.
			mTemplateList = list;
			mTemplateMap = map;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTemplateListSize() {
		return mTemplateList.size();
	}

	public int getTemplateListItem(int index) {
		return mTemplateList.get(index);
	}

	/**
	 * Only tids from the last team data count; a tid that getTemplateMap created for an unknown id
	 * is not in the list and stays false here.
	 */
	public boolean containsTemplateList(int tid) {
		return mTemplateList.contains(tid);
	}

	/** Never null: an unknown tid gets an empty template, stored. */
	public TemplateItem getTemplateMap(int tid) {
		TemplateItem item = mTemplateMap.get(tid);
		if (item == null) {
			item = new TemplateItem();
			mTemplateMap.put(tid, item);
		}
		return item;
	}

}
