/*
 * Plain record of one sign pair for one day, combining the configured times (system in and out,
 * late and leave) with what the user recorded at sign in and at sign out: time, address, position,
 * range and pictures. SignJsonManager.onRevSignList creates one per sign_list entry and sets every
 * field, falling back to 0, to 1 for check_sort, or to an empty string when the reply omits a key.
 */
package com.quadalix.cn.sign;

import com.quadalix.imageloader.ImageUrlItem;

/**
 * One sign pair (sign in and sign out) of one day for one sign config. Times are seconds.
 */
public class SignItem {

	private int config_id;
	private int check_sort;
	/**
	 * Configured in and out times are copied from the reply as given; the late and leave values
	 * here come from the reply's late_time and leave_time keys.
	 */
	private long system_in_time;
	private long system_out_time;
	private long late_time;
	private long leave_time;

	/**
	 * Time the user signed in, 0 when the reply had no sign_in_time.
	 */
	private long sign_in_time;
	/**
	 * Address strings start empty rather than null and are stored after deCodeUrl, so they hold
	 * decoded text.
	 */
	private String sign_in_addr = "";
	private double sign_in_longitude;
	private double sign_in_latitude;
	private int sign_in_range;
	/**
	 * Created with the item so the parser can fill both picture URLs through getSign_in_urls()
	 * without a null check; setSign_in_urls swaps in another object.
	 */
	private ImageUrlItem sign_in_urls = new ImageUrlItem();

	/**
	 * The sign-out fields mirror the sign-in ones and are read from the sign_out_ keys.
	 */
	private long sign_out_time;
	private String sign_out_addr = "";
	private double sign_out_longitude;
	private double sign_out_latitude;
	private int sign_out_range;
	/**
	 * A separate instance from sign_in_urls at construction, so filling the sign-out pictures
	 * leaves the sign-in ones untouched.
	 */
	private ImageUrlItem sign_out_urls = new ImageUrlItem();

	public int getConfig_id() {
		return config_id;
	}

	public void setConfig_id(int config_id) {
		this.config_id = config_id;
	}

	public int getCheck_sort() {
		return check_sort;
	}

	public void setCheck_sort(int check_sort) {
		this.check_sort = check_sort;
	}

	public long getSystem_in_time() {
		return system_in_time;
	}

	public void setSystem_in_time(long system_in_time) {
		this.system_in_time = system_in_time;
	}

	public long getSystem_out_time() {
		return system_out_time;
	}

	public void setSystem_out_time(long system_out_time) {
		this.system_out_time = system_out_time;
	}

	public long getLate_time() {
		return late_time;
	}

	public void setLate_time(long late_time) {
		this.late_time = late_time;
	}

	public long getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(long leave_time) {
		this.leave_time = leave_time;
	}

	public long getSign_in_time() {
		return sign_in_time;
	}

	public void setSign_in_time(long sign_in_time) {
		this.sign_in_time = sign_in_time;
	}

	public String getSign_in_addr() {
		return sign_in_addr;
	}

	public void setSign_in_addr(String sign_in_addr) {
		this.sign_in_addr = sign_in_addr;
	}

	public double getSign_in_longitude() {
		return sign_in_longitude;
	}

	public void setSign_in_longitude(double sign_in_longitude) {
		this.sign_in_longitude = sign_in_longitude;
	}

	public double getSign_in_latitude() {
		return sign_in_latitude;
	}

	public void setSign_in_latitude(double sign_in_latitude) {
		this.sign_in_latitude = sign_in_latitude;
	}

	public int getSign_in_range() {
		return sign_in_range;
	}

	public void setSign_in_range(int sign_in_range) {
		this.sign_in_range = sign_in_range;
	}

	public ImageUrlItem getSign_in_urls() {
		return sign_in_urls;
	}

	public void setSign_in_urls(ImageUrlItem sign_in_urls) {
		this.sign_in_urls = sign_in_urls;
	}

	public long getSign_out_time() {
		return sign_out_time;
	}

	public void setSign_out_time(long sign_out_time) {
		this.sign_out_time = sign_out_time;
	}

	public String getSign_out_addr() {
		return sign_out_addr;
	}

	public void setSign_out_addr(String sign_out_addr) {
		this.sign_out_addr = sign_out_addr;
	}

	public double getSign_out_longitude() {
		return sign_out_longitude;
	}

	public void setSign_out_longitude(double sign_out_longitude) {
		this.sign_out_longitude = sign_out_longitude;
	}

	public double getSign_out_latitude() {
		return sign_out_latitude;
	}

	public void setSign_out_latitude(double sign_out_latitude) {
		this.sign_out_latitude = sign_out_latitude;
	}

	public int getSign_out_range() {
		return sign_out_range;
	}

	public void setSign_out_range(int sign_out_range) {
		this.sign_out_range = sign_out_range;
	}

	public ImageUrlItem getSign_out_urls() {
		return sign_out_urls;
	}

	public void setSign_out_urls(ImageUrlItem sign_out_urls) {
		this.sign_out_urls = sign_out_urls;
	}
}
