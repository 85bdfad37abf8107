/*
 * A Parcelable record of one picked file's name, path, size and type, so a list of them can travel
 * in an Intent extra. The fields are written and read back in the same fixed order.
 */
package com.quadalix.cn.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file passed in the "FileList" extra of the file picker (FileMainActivity, result 12019).
 */
public class WordItem implements Parcelable {

	public String name = "";
	public String path = "";
	public long size;
	public int file_type;

	public WordItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here (name, path, size, file_type) must match the reads in createFromParcel;
		// otherwise the values land in the wrong fields.
		dest.writeString(name);
		dest.writeString(path);
		dest.writeLong(size);
		dest.writeInt(file_type);
	}

	public static final Creator<WordItem> CREATOR = new Creator<WordItem>() {
		@Override
		public WordItem createFromParcel(Parcel source) {
			WordItem item = new WordItem();
			item.name = source.readString();
			item.path = source.readString();
			item.size = source.readLong();
			item.file_type = source.readInt();
			return item;
		}

		@Override
		public WordItem[] newArray(int size) {
			return new WordItem[size];
		}
	};
}
