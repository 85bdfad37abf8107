/*
 * Carries one attached file between screens as a Parcelable; UpFileLogic replaces filePath with
 * the download URL once a local file is uploaded. The strings start empty rather than null.
 */
package com.quadalix.file;

import android.os.Parcel;
import android.os.Parcelable;

/** An attached file: name, local path or download URL, size in bytes, type (FileLogic.getFileType). */
public class FileItemData implements Parcelable {

	private String fileName = "";
	private String filePath = "";
	private long fileSize;
	private int fileType;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly (name, path, size, type); changing
		// one side alone misreads every field after it.
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeInt(fileType);
	}

	public static final Parcelable.Creator<FileItemData> CREATOR = new Parcelable.Creator<FileItemData>() {
		@Override
		public FileItemData createFromParcel(Parcel source) {
			FileItemData item = new FileItemData();
			// readString returns null when null was written, so a field set to null comes back as
			// null.
			item.fileName = source.readString();
			item.filePath = source.readString();
			item.fileSize = source.readLong();
			item.fileType = source.readInt();
			return item;
		}

		@Override
		public FileItemData[] newArray(int size) {
			return new FileItemData[size];
		}
	};
}
