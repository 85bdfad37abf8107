/*
 * Carries a list of ImageUrlItem and an index through an Intent as a Parcelable. writeToParcel and
 * createFromParcel must keep the same order, list first and then index, or the values read back
 * are swapped.
 */
package com.quadalix.cn.pic;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * Pictures handed to ShowBigGalleryActivity ("picData") and back (result 1003), with the index shown
 * first.
 */
public class PicData implements Parcelable {

	/**
	 * Never null: it starts empty, is replaced only by a copy in setImageUrls, and is filled in
	 * place by createFromParcel.
	 */
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
	private int index;

	public PicData() {
	}

	/**
	 * Returns the live list, so ShowBigGalleryActivity's removes change this object.
	 */
	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Copies the list, so the gallery's deletions do not touch the caller's list.
	 */
	public void setImageUrls(ArrayList<ImageUrlItem> list) {
		// A null list throws here.
		imageUrls = new ArrayList<ImageUrlItem>(list);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(imageUrls);
		dest.writeInt(index);
	}

	public static final Creator<PicData> CREATOR = new Creator<PicData>() {
		@Override
		public PicData createFromParcel(Parcel source) {
			PicData data = new PicData();
			// readTypedList fills the new object's existing empty list.
			source.readTypedList(data.imageUrls, ImageUrlItem.CREATOR);
			data.index = source.readInt();
			return data;
		}

		@Override
		public PicData[] newArray(int size) {
			return new PicData[size];
		}
	};
}
