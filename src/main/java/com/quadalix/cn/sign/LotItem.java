/*
 * A plain holder set field by field; location starts non-null, while the coordinates and the
 * radius default to 0 until set.
 */
package com.quadalix.cn.sign;

/**
 * A sign location: name, position and the effective radius in meters.
 */
public class LotItem {

	private String location = "";
	private double longitude;
	private double latitude;
	private int effective;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getEffective() {
		return effective;
	}

	public void setEffective(int effective) {
		this.effective = effective;
	}
}
