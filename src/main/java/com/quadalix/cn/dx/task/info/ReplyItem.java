/*
 * Holds one task reply and moves it between screens as a Parcelable. The JSON side is handled in
 * DxTaskJsonManager (getReplyJson and getReplyItem); here writeToParcel and CREATOR must read and
 * write the same fields in the same order. The three lists are created with the item and filled in
 * place, so getters hand out the live lists. contentCs, line_count and isShrink are never
 * parcelled and come back at their defaults after a trip through an Intent.
 */
package com.quadalix.cn.dx.task.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;

/**
 * One reply of a task: text, the users it @s, a location, pictures and files. create_time is in
 * seconds. The laid-out text, its line count and the expand flag are display state only.
 */
public class ReplyItem implements Parcelable {

	/**
	 * Key in ReplyData; a reply with the same id replaces the one shown.
	 */
	private int reply_id;
	private int creator_id;
	private String creator_name = "";
	private String content = "";
	private long create_time;
	private double latitude;
	private double longitude;
	private String detail_addr = "";
	private ArrayList<UserItem> mUserList = new ArrayList<UserItem>();
	private ArrayList<ImageUrlItem> mImageList = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> mFileList = new ArrayList<FileItemData>();

	/**
	 * Set by the display code; not part of the JSON or the parcel.
	 */
	private CharSequence contentCs;
	private int line_count;
	private boolean isShrink;

	public int getReply_id() {
		return reply_id;
	}

	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}

	public int getCreator_id() {
		return creator_id;
	}

	public void setCreator_id(int creator_id) {
		this.creator_id = creator_id;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public void setCreator_name(String creator_name) {
		this.creator_name = creator_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDetail_addr() {
		return detail_addr;
	}

	public void setDetail_addr(String detail_addr) {
		this.detail_addr = detail_addr;
	}

	/**
	 * Returns the live list, which getReplyJson walks and getReplyItem appends to.
	 */
	public ArrayList<UserItem> getUserList() {
		return mUserList;
	}

	public int getUserListSize() {
		return mUserList.size();
	}

	public UserItem getUserListItem(int index) {
		return mUserList.get(index);
	}

	public void addUserList(UserItem item) {
		mUserList.add(item);
	}

	public void clearUserList() {
		mUserList.clear();
	}

	/**
	 * Returns the live list, so DxTaskJsonManager and picture screens fill and read it in place.
	 */
	public ArrayList<ImageUrlItem> getImageList() {
		return mImageList;
	}

	public int getImageListSize() {
		return mImageList.size();
	}

	public ImageUrlItem getImageListItem(int index) {
		return mImageList.get(index);
	}

	/**
	 * Returns the live list; DxTaskInfoLogic opens one file directly and shows a list for more.
	 */
	public ArrayList<FileItemData> getFileList() {
		return mFileList;
	}

	public int getFileListSize() {
		return mFileList.size();
	}

	public FileItemData getFileListItem(int index) {
		return mFileList.get(index);
	}

	public CharSequence getContentCs() {
		return contentCs;
	}

	public void setContentCs(CharSequence contentCs) {
		this.contentCs = contentCs;
	}

	public int getLine_count() {
		return line_count;
	}

	public void setLine_count(int line_count) {
		this.line_count = line_count;
	}

	public boolean isShrink() {
		return isShrink;
	}

	public void setShrink(boolean isShrink) {
		this.isShrink = isShrink;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here is the contract with createFromParcel: adding or moving a field
		// means changing both in step, or every later field is read wrongly.
		dest.writeInt(reply_id);
		dest.writeInt(creator_id);
		dest.writeString(creator_name);
		dest.writeString(content);
		dest.writeLong(create_time);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(detail_addr);
		// Typed lists need the element CREATOR when read, which createFromParcel supplies for each
		// list.
		dest.writeTypedList(mUserList);
		dest.writeTypedList(mImageList);
		dest.writeTypedList(mFileList);
	}

	public static final Creator<ReplyItem> CREATOR = new Creator<ReplyItem>() {
		@Override
		public ReplyItem createFromParcel(Parcel source) {
			ReplyItem item = new ReplyItem();
			// Reads in exactly the order writeToParcel wrote.
			item.reply_id = source.readInt();
			item.creator_id = source.readInt();
			item.creator_name = source.readString();
			item.content = source.readString();
			item.create_time = source.readLong();
			item.latitude = source.readDouble();
			item.longitude = source.readDouble();
			item.detail_addr = source.readString();
			// readTypedList fills the lists the new item already holds instead of replacing them.
			source.readTypedList(item.mUserList, UserItem.CREATOR);
			source.readTypedList(item.mImageList, ImageUrlItem.CREATOR);
			source.readTypedList(item.mFileList, FileItemData.CREATOR);
			return item;
		}

		@Override
		public ReplyItem[] newArray(int size) {
			return new ReplyItem[size];
		}
	};

}
