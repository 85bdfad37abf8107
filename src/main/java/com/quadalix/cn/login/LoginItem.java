/*
 * A mutable holder of the fields needed to log in to one team: account, password, team, user and
 * logic server address. Strings start empty, is_enabled starts at 1 and the numbers start at 0.
 */
package com.quadalix.cn.login;

/** One account or team to log in with: a group of the 1001 reply, the app's login, or a kept account. */
public class LoginItem {

	private String account = "";
	private String password = "";
	private int team_id;
	private String team_name = "";
	private int user_id;
	/** Server time (seconds) of the last login of a kept account. */
	private long time;
	/**
	 * Starts at 1, matching the default that getJsonActivityGroupList uses when a group has no
	 * is_enabled.
	 */
	private int is_enabled = 1;
	/**
	 * Filled from each group by getJsonActivityGroupList, where a group missing the ip or the port
	 * makes the whole parse fail.
	 */
	private String logic_server_ip = "";
	private int logic_server_port;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTeamId() {
		return team_id;
	}

	public void setTeamId(int team_id) {
		this.team_id = team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public int getUserId() {
		return user_id;
	}

	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getIs_enabled() {
		return is_enabled;
	}

	public void setIs_enabled(int is_enabled) {
		this.is_enabled = is_enabled;
	}

	public String getLogic_server_ip() {
		return logic_server_ip;
	}

	public void setLogic_server_ip(String logic_server_ip) {
		this.logic_server_ip = logic_server_ip;
	}

	public int getLogic_server_port() {
		return logic_server_port;
	}

	public void setLogic_server_port(int logic_server_port) {
		this.logic_server_port = logic_server_port;
	}
}
