/*
 * Plain holder for one task, passed between screens as a Parcelable. writeToParcel and CREATOR
 * move the eleven scalar fields in one fixed order, and both sides must keep that order in step
 * when a field is added. mFieldMap is filled lazily through getFieldMap.
 */
package com.quadalix.cn.dx.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One task. Times are in seconds. The field values (by fid) are not put in a Parcel; the info
 * screen reads them from the server.
 */
public class DxTaskItem implements Parcelable {

	private int task_id;
	private int tid;
	private String title = "";
	private int creator;
	private String cname = "";
	private int receiver;
	private String rname = "";
	private long stime;
	private long etime;
	private long ctime;
	private long utime;
	/**
	 * Keyed by fid; it starts empty after createFromParcel.
	 */
	private HashMap<Integer, DxTaskFieldItem> mFieldMap = new HashMap<Integer, DxTaskFieldItem>();

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}

	/** Never null: a field without a value gets an empty item, stored. */
	public DxTaskFieldItem getFieldMap(int fid) {
		DxTaskFieldItem item = mFieldMap.get(fid);
		if (item == null) {
			item = new DxTaskFieldItem();
			item.setFid(fid);
			// Storing the new item means edits made through it are kept, and later calls return
			// the same object.
			mFieldMap.put(fid, item);
		}
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(task_id);
		dest.writeInt(tid);
		dest.writeString(title);
		dest.writeInt(creator);
		dest.writeString(cname);
		dest.writeInt(receiver);
		dest.writeString(rname);
		dest.writeLong(stime);
		dest.writeLong(etime);
		dest.writeLong(ctime);
		// ctime and utime are written last, and createFromParcel reads them last too.
		dest.writeLong(utime);
	}

	public static final Creator<DxTaskItem> CREATOR = new Creator<DxTaskItem>() {
		@Override
		public DxTaskItem createFromParcel(Parcel source) {
			DxTaskItem item = new DxTaskItem();
			item.task_id = source.readInt();
			item.tid = source.readInt();
			// readString gives back what writeString wrote, so a null title set before parcelling
			// arrives as null rather than empty.
			item.title = source.readString();
			item.creator = source.readInt();
			item.cname = source.readString();
			item.receiver = source.readInt();
			item.rname = source.readString();
			item.stime = source.readLong();
			item.etime = source.readLong();
			item.ctime = source.readLong();
			item.utime = source.readLong();
			return item;
		}

		@Override
		public DxTaskItem[] newArray(int size) {
			return new DxTaskItem[size];
		}
	};

}
