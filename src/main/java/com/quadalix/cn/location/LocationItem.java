/*
 * An immutable place value that can cross intents as a Parcelable. writeToParcel writes longitude,
 * latitude and address, and CREATOR reads them back in that same order.
 */
package com.quadalix.cn.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One place: longitude, latitude and its address text.
 */
public class LocationItem implements Parcelable {

	private double longitude;
	private double latitude;
	private String address;

	public LocationItem(double longitude, double latitude, String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(address);
	}

	public static final Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
		@Override
		public LocationItem createFromParcel(Parcel source) {
			// The constructor takes longitude first, and Java evaluates arguments left to right,
			// so the first readDouble fills longitude and the reads line up with writeToParcel.
			return new LocationItem(source.readDouble(), source.readDouble(), source.readString());
		}

		@Override
		public LocationItem[] newArray(int size) {
			return new LocationItem[size];
		}
	};
}
