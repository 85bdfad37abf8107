/*
 * Plain holder for one staff member as read by DepartData: did links the member to a DepartItem,
 * and userUrl holds the decoded head_url. Unset numbers stay 0 and unset strings stay empty.
 */
package com.quadalix.cn.depart;

/**
 * One staff member of the team (from the 1007 team data).
 */
public class StaffItem {

	private int userId;
	private int did;
	private String userName = "";
	private String userUrl = "";

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
}
