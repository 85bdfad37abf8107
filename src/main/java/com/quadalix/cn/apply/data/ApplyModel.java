/*
 * Lazily created singleton that indexes apply templates three ways from each team-data reply.
 * mClassList keeps class names in first-seen order, mClassMap lists each class's template ids in
 * reply order, and mModelMap finds a template by id. onRevTeamData clears all three before
 * parsing, so every reply fully replaces the previous one.
 */
package com.quadalix.cn.apply.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.TextLogic;

/**
 * Apply templates of the team, grouped by class, from "apply_model_list" of the team data (1007).
 */
public class ApplyModel {

	private static ApplyModel mModel;

	private ArrayList<String> mClassList = new ArrayList<String>();

	private HashMap<String, ArrayList<Integer>> mClassMap = new HashMap<String, ArrayList<Integer>>();

	private HashMap<Integer, ModelData> mModelMap = new HashMap<Integer, ModelData>();

	public static ApplyModel getIntence() {
		if (mModel == null) {
			mModel = new ApplyModel();
		}
		return mModel;
	}

	/**
	 * Returns null when there is no class at that index.
	 */
	public String getModelClass(int index) {
		return index >= 0 && index < mClassList.size() ? mClassList.get(index) : null;
	}

	public int getModelClassListSize() {
		return mClassList.size();
	}

	/**
	 * Template ids of a class; empty for an unknown class.
	 */
	public ArrayList<Integer> getModelIdList(String className) {
		ArrayList<Integer> list = mClassMap.get(className);
		// The empty list returned for an unknown class is a new one and is not stored in the map.
		return list == null ? new ArrayList<Integer>() : list;
	}

	public int getModelId(String className, int position) {
		// A position outside the class's id list throws IndexOutOfBoundsException.
		return getModelIdList(className).get(position);
	}

	public ModelData getModelData(int modelId) {
		return mModelMap.get(modelId);
	}

	public void onRevTeamData(String json) {
		mClassList.clear();
		mClassMap.clear();
		mModelMap.clear();
		try {
			JSONArray list = new JSONObject(json).optJSONArray("apply_model_list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				ModelData data = new ModelData();
				data.setModelId(item.getInt("model_id"));
				data.setModelName(TextLogic.getIntent().deCodeUrl(item.getString("model_name")));
				String className = TextLogic.getIntent().deCodeUrl(item.getString("model_class"));
				// For example, templates in classes A, B, A give mClassList [A, B] and map A to
				// both of its ids.
				if (!mClassMap.containsKey(className)) {
					mClassList.add(className);
					mClassMap.put(className, new ArrayList<Integer>());
				}
				mClassMap.get(className).add(data.getModelId());
				// A repeated model_id replaces the earlier ModelData but is listed again in its
				// class.
				mModelMap.put(data.getModelId(), data);
			}
		} catch (Exception e) {
			// A malformed entry stops parsing; entries before it stay, and later ones are lost.
			e.printStackTrace();
		}
	}
}
