/*
 * A Parcelable pair of image strings. writeToParcel and createFromParcel must keep the same order:
 * small first, then big.
 */
package com.quadalix.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture: small and big versions, each a local path before upload and a download URL after.
 */
public class ImageUrlItem implements Parcelable {

	/**
	 * Both default to empty strings rather than null. A value set to null is written as null and
	 * read back as null.
	 */
	private String small_pic_url = "";
	private String big_pic_url = "";

	public String getSmall_pic_url() {
		return small_pic_url;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public String getBig_pic_url() {
		return big_pic_url;
	}

	public void setBig_pic_url(String big_pic_url) {
		this.big_pic_url = big_pic_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(small_pic_url);
		dest.writeString(big_pic_url);
	}

	/**
	 * Rebuilds an item by reading the two strings in the order writeToParcel wrote them. newArray
	 * serves the platform when it unparcels arrays of items.
	 */
	public static final Parcelable.Creator<ImageUrlItem> CREATOR = new Parcelable.Creator<ImageUrlItem>() {
		@Override
		public ImageUrlItem createFromParcel(Parcel source) {
			ImageUrlItem item = new ImageUrlItem();
			item.small_pic_url = source.readString();
			item.big_pic_url = source.readString();
			return item;
		}

		@Override
		public ImageUrlItem[] newArray(int size) {
			return new ImageUrlItem[size];
		}
	};
}
