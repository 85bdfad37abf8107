/*
 * Plain holder that pairs a template id with its decoded display name. ApplyModel fills both while
 * parsing, and screens read the name for titles.
 */
package com.quadalix.cn.apply.data;

/**
 * One apply template. Its id is the apply type (ApplyFragmentActivity's ModelType values).
 */
public class ModelData {

	private int mModelId;

	private String mModelName;

	public int getModelId() {
		return mModelId;
	}

	public void setModelId(int modelId) {
		mModelId = modelId;
	}

	public String getModelName() {
		return mModelName;
	}

	public void setModelName(String modelName) {
		mModelName = modelName;
	}
}
