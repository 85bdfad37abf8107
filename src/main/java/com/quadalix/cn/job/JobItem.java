/*
 * Holds one job record (ids, creator, time, text and lists of image URLs and attached files) and
 * moves it between JSON strings and Android Parcels. setPicJson and setFileJson parse JSON into
 * the two lists, URL-decoding every string through TextLogic. getPic_Json and getFileJson build
 * the same shape back with URL-encoding, so each getter's output can be fed to the matching
 * setter. writeToParcel and CREATOR copy fields in one fixed order, and CREATOR fills the empty
 * lists that the constructor creates.
 */
package com.quadalix.cn.job;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.team.logic.FileLogic;
import org.team.logic.TextLogic;

public class JobItem implements Parcelable {

	private int job_id;
	private int class_id;
	private long ctime;
	private int creator;
	private String cname;
	private String content;
	/**
	 * line_content and isShrinkFlag are not written to the Parcel, so an item rebuilt by CREATOR
	 * has them at 0 and false.
	 */
	private int line_content;
	private boolean isShrinkFlag;
	private int is_get;
	/**
	 * Used only by setFileJson to derive each file's type from its decoded name.
	 */
	private FileLogic mFileLogic;

	private ArrayList<ImageUrlItem> imageUrls;
	private ArrayList<FileItemData> fileList;

	/**
	 * Lists start empty rather than null so the add, clear, JSON and parcel methods can use them
	 * directly.
	 */
	public JobItem() {
		mFileLogic = new FileLogic();
		job_id = 0;
		class_id = 0;
		ctime = 0;
		creator = 0;
		cname = "";
		content = "";
		line_content = 0;
		isShrinkFlag = false;
		is_get = 0;
		imageUrls = new ArrayList<ImageUrlItem>();
	    fileList = new ArrayList<FileItemData>();
	}

	public int getJob_id() {
		return job_id;
	}

	public void setJob_id(int job_id) {
		this.job_id = job_id;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public int getCreator() {
		return creator;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLine_content() {
		return line_content;
	}

	public void setLine_content(int line_content) {
		this.line_content = line_content;
	}

	public boolean isShrinkFlag() {
		return isShrinkFlag;
	}

	public void setShrinkFlag(boolean isShrinkFlag) {
		this.isShrinkFlag = isShrinkFlag;
	}

	public int getIs_get() {
		return is_get;
	}

	public void setIs_get(int is_get) {
		this.is_get = is_get;
	}

	/**
	 * Expects an object whose added_file_list array holds file_name, file_url and file_size
	 * entries; a missing or null key leaves the list empty.
	 */
	public void setFileJson(String json) {
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			// Cleared only after the top-level value parsed as a JSONObject, so unparseable input
			// or a non-object top level leaves the old list intact, while a failure mid-loop keeps
			// the entries added so far.
			fileList.clear();
			if (!jsonObject.isNull("added_file_list")) {
				JSONArray personArray = jsonObject
						.getJSONArray("added_file_list");
				for (int j = 0; j < personArray.length(); j++) {
					JSONObject personObject = personArray.getJSONObject(j);
					FileItemData itemData = new FileItemData();
					if (!personObject.isNull("file_name")) {
						String file_name = TextLogic.getIntent().deCodeUrl(
								personObject.getString("file_name"));
						itemData.setFileName(file_name);
						itemData.setFileType(mFileLogic.getFileType(file_name));
					}
					if (!personObject.isNull("file_url")) {
						String file_url = TextLogic.getIntent().deCodeUrl(
								personObject.getString("file_url"));
						itemData.setFilePath(file_url);
					}
					if (!personObject.isNull("file_size")) {
						String file_size = TextLogic.getIntent().deCodeUrl(
								personObject.getString("file_size"));
						// file_size travels as a decoded string, e.g. "2048" becomes 2048; a
						// non-numeric value leaves the size unset but the item is still added.
						try {
							long size = Long.valueOf(file_size);
							itemData.setFileSize(size);
						} catch (NumberFormatException e) {
						}
					}
					fileList.add(itemData);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list, so callers' changes affect this item and what getFileJson and
	 * writeToParcel produce.
	 */
	public ArrayList<FileItemData> getFileList() {
		return fileList;
	}

	public void addFileData(FileItemData data) {
		fileList.add(data);
	}

	public void addFileData(ArrayList<FileItemData> list) {
		fileList.addAll(list);
	}

	public void clearFileList() {
		fileList.clear();
	}

	/**
	 * Same pattern as setFileJson for pic_info_list with small_pic and big_pic URLs; either may be
	 * absent and the item is still added.
	 */
	public void setPicJson(String json) {
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			imageUrls.clear();
			if (!jsonObject.isNull("pic_info_list")) {
				JSONArray personArray = jsonObject.getJSONArray("pic_info_list");
				for (int j = 0; j < personArray.length(); j++) {
					JSONObject personObject = personArray.getJSONObject(j);
					ImageUrlItem iui = new ImageUrlItem();
					if (!personObject.isNull("small_pic")) {
						String samllPic = TextLogic.getIntent().deCodeUrl(
								personObject.getString("small_pic"));
						iui.setSmall_pic_url(samllPic);
					}
					if (!personObject.isNull("big_pic")) {
						String bigPic = TextLogic.getIntent().deCodeUrl(
								personObject.getString("big_pic"));
						iui.setBig_pic_url(bigPic);
					}
					imageUrls.add(iui);
				}
			}
		} catch (Exception e) {
		}
	}

	public String getPic_Json() {
		// Returned only when building the JSON throws.
		String s = "";
		try {

			JSONObject person = new JSONObject();
			JSONArray pic_info_list = new JSONArray();
			for (int i = 0; i < imageUrls.size(); i++) {
				JSONObject pic_info_list_item = new JSONObject();
				ImageUrlItem item = imageUrls.get(i);
				pic_info_list_item.put("small_pic", TextLogic.getIntent()
						.enCodeUrl(item.getSmall_pic_url()));
				pic_info_list_item.put("big_pic", TextLogic.getIntent()
						.enCodeUrl(item.getBig_pic_url()));
				pic_info_list.put(pic_info_list_item);
			}
			// An empty list still produces an object with an empty pic_info_list array.
			person.put("pic_info_list", pic_info_list);
			return person.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public String getFileJson() {
		String s = "";
		try {

			JSONObject person = new JSONObject();
			JSONArray fileArray = new JSONArray();
			for (int i = 0; i < fileList.size(); i++) {
				JSONObject fileObject = new JSONObject();
				FileItemData item = fileList.get(i);
				fileObject.put("file_name",
						TextLogic.getIntent().enCodeUrl(item.getFileName()));
				fileObject.put("file_url",
						TextLogic.getIntent().enCodeUrl(item.getFilePath()));
				// The size is sent as an encoded string, matching the string parse in setFileJson.
				fileObject.put(
						"file_size",
						TextLogic.getIntent().enCodeUrl(
								"" + item.getFileSize()));
				fileArray.put(fileObject);
			}
			person.put("added_file_list", fileArray);
			return person.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public void addImageUrls(ImageUrlItem item) {
		imageUrls.add(item);
	}

	public void addImageUrls(ArrayList<ImageUrlItem> list) {
		imageUrls.addAll(list);
	}

	public void clearImageUrls() {
		imageUrls.clear();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(job_id);
		dest.writeInt(class_id);
		dest.writeLong(ctime);
		dest.writeInt(creator);
		dest.writeString(cname);
		dest.writeString(content);
		dest.writeInt(is_get);
		dest.writeTypedList(imageUrls);
		dest.writeTypedList(fileList);
	}

	public static final Creator<JobItem> CREATOR = new Creator<JobItem>() {
		@Override
		public JobItem createFromParcel(Parcel source) {
			JobItem item = new JobItem();
			item.job_id = source.readInt();
			item.class_id = source.readInt();
			item.ctime = source.readLong();
			item.creator = source.readInt();
			item.cname = source.readString();
			item.content = source.readString();
			item.is_get = source.readInt();
			// readTypedList fills the lists the JobItem constructor created, which is why the item
			// is built with new JobItem() first.
			source.readTypedList(item.imageUrls, ImageUrlItem.CREATOR);
			source.readTypedList(item.fileList, FileItemData.CREATOR);
			return item;
		}

		@Override
		public JobItem[] newArray(int size) {
			return new JobItem[size];
		}
	};

}
