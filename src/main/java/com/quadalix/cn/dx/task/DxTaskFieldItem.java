/*
 * Holds a field value as fvalue and, for picture and file fields, a working list beside it. The
 * one-argument onShow methods parse fvalue into the list; the two-argument ones serialise the list
 * back into fvalue, so after the list is edited the write must run before fvalue is sent. The
 * static helpers do the JSON work and can also be used on arrays of their own.
 */
package com.quadalix.cn.dx.task;

import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.ImageUrlItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.team.logic.FileLogic;
import org.team.logic.TextLogic;

import java.util.ArrayList;

/**
 * The value of one field of one task. Picture (type 5) and file (type 6) fields keep their lists
 * here and carry them in fvalue as a JSON array: pictures [{small_pic, big_pic}], files
 * [{file_name, file_url, file_size}], strings URL-encoded.
 */
public class DxTaskFieldItem {

	private int fid;
	private String fvalue = "";
	private ArrayList<ImageUrlItem> mImageList = new ArrayList<ImageUrlItem>();
	private ArrayList<FileItemData> mFileList = new ArrayList<FileItemData>();

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFvalue() {
		return fvalue;
	}

	public void setFvalue(String fvalue) {
		// Keeps fvalue non-null, so a null becomes an empty string for the JSON parsing and for
		// callers.
		this.fvalue = fvalue == null ? "" : fvalue;
	}

	public ArrayList<ImageUrlItem> getImageList() {
		return mImageList;
	}

	public int getImageListSize() {
		return mImageList.size();
	}

	public ImageUrlItem getImageListItem(int index) {
		return mImageList.get(index);
	}

	public void addImageList(ImageUrlItem item) {
		mImageList.add(item);
	}

	public void addAllImageList(ArrayList<ImageUrlItem> list) {
		mImageList.addAll(list);
	}

	public void clearImageList() {
		mImageList.clear();
	}

	public int getFileListSize() {
		return mFileList.size();
	}

	public FileItemData getFileListItem(int index) {
		return mFileList.get(index);
	}

	public void addFileList(FileItemData item) {
		mFileList.add(item);
	}

	public void removeFileList(int index) {
		mFileList.remove(index);
	}

	public void clearFileList() {
		mFileList.clear();
	}

	/** Reads the picture list from fvalue. */
	public void onShowImageList(TextLogic mLogic) {
		mImageList.clear();
		try {
			// An empty or non-array fvalue throws and leaves the list empty; a bad element partway
			// through keeps the items read before it.
			onGetPicList(mLogic, new JSONArray(fvalue), mImageList);
		} catch (Exception e) {
		}
	}

	/** Writes the uploaded pictures into fvalue; url is not needed: uploads give full URLs. */
	public void onShowImageList(TextLogic mLogic, String url) {
		// An empty list gives an empty string rather than "[]", the same as a field that was never
		// set.
		fvalue = mImageList.isEmpty() ? "" : getPicArray(mLogic, mImageList).toString();
	}

	/** Reads the file list from fvalue. */
	public void onShowFileList(TextLogic mLogic) {
		mFileList.clear();
		try {
			onGetFileList(mLogic, new JSONArray(fvalue), mFileList);
		} catch (Exception e) {
		}
	}

	/** Writes the uploaded files into fvalue; url is not needed: uploads give full URLs. */
	public void onShowFileList(TextLogic mLogic, String url) {
		fvalue = mFileList.isEmpty() ? "" : getFileArray(mLogic, mFileList).toString();
	}

	public static JSONArray getPicArray(TextLogic mLogic, ArrayList<ImageUrlItem> list) {
		JSONArray array = new JSONArray();
		// A failing put ends the loop, and the returned array holds the items written up to that
		// point.
		try {
			for (ImageUrlItem item : list) {
				JSONObject obj = new JSONObject();
				obj.put("small_pic", mLogic.enCodeUrl(item.getSmall_pic_url()));
				obj.put("big_pic", mLogic.enCodeUrl(item.getBig_pic_url()));
				array.put(obj);
			}
		} catch (Exception e) {
		}
		return array;
	}

	public static void onGetPicList(TextLogic mLogic, JSONArray array, ArrayList<ImageUrlItem> list) throws Exception {
		// A null array adds nothing; each item is appended as soon as it is read.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ImageUrlItem item = new ImageUrlItem();
			item.setSmall_pic_url(mLogic.deCodeUrl(obj.optString("small_pic", "")));
			item.setBig_pic_url(mLogic.deCodeUrl(obj.optString("big_pic", "")));
			list.add(item);
		}
	}

	public static JSONArray getFileArray(TextLogic mLogic, ArrayList<FileItemData> list) {
		JSONArray array = new JSONArray();
		try {
			for (FileItemData item : list) {
				JSONObject obj = new JSONObject();
				obj.put("file_name", mLogic.enCodeUrl(item.getFileName()));
				obj.put("file_url", mLogic.enCodeUrl(item.getFilePath()));
				obj.put("file_size", item.getFileSize());
				array.put(obj);
			}
		} catch (Exception e) {
		}
		return array;
	}

	public static void onGetFileList(TextLogic mLogic, JSONArray array, ArrayList<FileItemData> list) throws Exception {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			FileItemData item = new FileItemData();
			String name = mLogic.deCodeUrl(obj.optString("file_name", ""));
			item.setFileName(name);
			// The type is not stored in the JSON; it is worked out again from the name on each
			// read.
			item.setFileType(new FileLogic().getFileType(name));
			// file_url is written from getFilePath, so after a round trip the path holds the URL.
			item.setFilePath(mLogic.deCodeUrl(obj.optString("file_url", "")));
			// A missing size reads as 0.
			item.setFileSize(obj.optLong("file_size", 0));
			list.add(item);
		}
	}

}
