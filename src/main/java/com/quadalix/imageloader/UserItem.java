/*
 * A Parcelable user id and name. The parcel holds the int first and the string second, and
 * createFromParcel reads them back in that order.
 */
package com.quadalix.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

/** A user named in a reply (id and name). */
public class UserItem implements Parcelable {

	private int userId;
	/**
	 * Defaults to an empty string. UserNameClickableSpan puts " @" before it.
	 */
	private String userName = "";

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(userName);
	}

	/**
	 * The read order here must match writeToParcel, or the id and name are taken from the wrong
	 * slots.
	 */
	public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>() {
		@Override
		public UserItem createFromParcel(Parcel source) {
			UserItem item = new UserItem();
			item.userId = source.readInt();
			item.userName = source.readString();
			return item;
		}

		@Override
		public UserItem[] newArray(int size) {
			return new UserItem[size];
		}
	};
}
