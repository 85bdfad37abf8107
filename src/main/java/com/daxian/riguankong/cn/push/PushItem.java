/*
 * Parcelable value that carries one pushed notice from PushService to whatever receives its
 * broadcast. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order
 * (type, id, content, time), because a Parcel is read back by position. A new field therefore has
 * to be written and read at the same place in both.
 */
package com.daxian.riguankong.cn.push;

import android.os.Parcel;
import android.os.Parcelable;

/** One notice pushed by the server (1041). */
public class PushItem implements Parcelable {

	/** 1 a task for the user, 2 a reply naming the user. */
	private int type;
	/** The task the notice is about. */
	private int id;
	/**
	 * Starts as the empty string, but setContent and createFromParcel store whatever they are
	 * given.
	 */
	private String content = "";
	private long time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(id);
		dest.writeString(content);
		dest.writeLong(time);
	}

	public static final Creator<PushItem> CREATOR = new Creator<PushItem>() {
		@Override
		public PushItem createFromParcel(Parcel source) {
			PushItem item = new PushItem();
			item.type = source.readInt();
			item.id = source.readInt();
			item.content = source.readString();
			item.time = source.readLong();
			return item;
		}

		@Override
		public PushItem[] newArray(int size) {
			return new PushItem[size];
		}
	};
}
