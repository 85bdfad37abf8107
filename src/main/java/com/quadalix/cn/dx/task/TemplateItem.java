/*
 * One template as a name, its raw JSON and a FieldData that is created once and refilled in place
 * each time the JSON is parsed.
 */
package com.quadalix.cn.dx.task;

/**
 * One task template. Its fields arrive as JSON in the team data and are parsed into FieldData by
 * DxTaskJsonManager.getDaXianTemplateItem.
 */
public class TemplateItem {

	private String tname = "";
	private String field_json = "";
	/**
	 * The same FieldData object is kept for the life of the template, so anyone holding it sees a
	 * later refill.
	 */
	private FieldData mFieldData = new FieldData();

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getField_json() {
		return field_json;
	}

	public void setField_json(String field_json) {
		this.field_json = field_json;
	}

	public FieldData getFieldData() {
		return mFieldData;
	}

}
