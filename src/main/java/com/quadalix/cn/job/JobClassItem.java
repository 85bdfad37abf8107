/*
 * A plain holder of one job class id and name. The name starts as an empty string rather than
 * null, so it can be shown before it is filled.
 */
package com.quadalix.cn.job;

/**
 * One job class (type) of the team, filled from the 515 reply.
 */
public class JobClassItem {

	private int class_id;
	private String class_name = "";

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
