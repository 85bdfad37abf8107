/*
 * Keeps the known accounts as an ordered list of names, plus a map from each name to its
 * LoginItem.
 */
package com.quadalix.cn.login;

import java.util.ArrayList;
import java.util.HashMap;

/** The kept accounts in order (latest login first), each with its LoginItem. */
public class LoginData {

	private ArrayList<String> mEmailList = new ArrayList<String>();
	private HashMap<String, LoginItem> mEmailMap = new HashMap<String, LoginItem>();

	public int getEmailListSize() {
		return mEmailList.size();
	}

	public String getEmailListItem(int index) {
		return mEmailList.get(index);
	}

	public boolean containsEmailListItem(String account) {
		return mEmailList.contains(account);
	}

	public LoginItem getEmailMap(String account) {
		return mEmailMap.get(account);
	}

	/**
	 * The list gets a name only the first time it is seen and keeps it in that position, while the
	 * map entry is replaced each time. Adding an account again therefore refreshes its LoginItem
	 * without duplicating or moving it.
	 */
	public void addEmailList(LoginItem item) {
		if (!mEmailList.contains(item.getAccount())) {
			mEmailList.add(item.getAccount());
		}
		mEmailMap.put(item.getAccount(), item);
	}
}
