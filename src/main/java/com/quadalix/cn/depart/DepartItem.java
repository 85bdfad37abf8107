/*
 * Plain holder for one department as read by DepartData; did and parentDid stay 0 and the name
 * stays empty until they are set.
 */
package com.quadalix.cn.depart;

/**
 * One department; parentDid 0 is a top department.
 */
public class DepartItem {

	private int did;
	private int parentDid;
	private String departName = "";

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public int getParentDid() {
		return parentDid;
	}

	public void setParentDid(int parentDid) {
		this.parentDid = parentDid;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}
}
