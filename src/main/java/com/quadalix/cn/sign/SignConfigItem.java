/*
 * Plain holder for one configured sign pair, created by WorkDayConfig.onRevTeamData from each
 * entry of a year's sign_list and handed to that year's ConfigItem.
 */
package com.quadalix.cn.sign;

/**
 * One sign pair of a work day. The in and out times are seconds after 00:00, the late and leave
 * windows are lengths in seconds.
 */
public class SignConfigItem {

	private int config_id;
	/**
	 * Order of the pair within the day; when the entry has no check_sort it is the entry's 1-based
	 * position in sign_list, so the third entry gets 3.
	 */
	private int check_sort;
	private long system_in_time;
	private long system_out_time;
	/**
	 * late_length and leave_length fall back to 0 when the entry omits them, while config_id and
	 * both system times are required and a missing one drops the whole reply.
	 */
	private long late_length;
	private long leave_length;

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

	public long getLate_length() {
		return late_length;
	}

	public void setLate_length(long late_length) {
		this.late_length = late_length;
	}

	public long getLeave_length() {
		return leave_length;
	}

	public void setLeave_length(long leave_length) {
		this.leave_length = leave_length;
	}
}
