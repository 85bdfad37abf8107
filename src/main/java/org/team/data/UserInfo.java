/*
 * Holds the logged-in user's ids, nickname and file-server URLs as plain fields; TcpManager fills
 * them from a successful 1002 reply and other code reads them back.
 */
package org.team.data;

/** The logged-in user, filled from the 1002 reply. */
public class UserInfo {

	private int user_id;
	private int team_id;
	/**
	 * Texts start empty rather than null, so they read as "" before a login.
	 */
	private String nick_name = "";
	private String http_upload_url = "";
	private String http_download_url = "";

	public int getUserId() {
		return user_id;
	}

	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public int getTeamId() {
		return team_id;
	}

	public void setTeamId(int team_id) {
		this.team_id = team_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNickName(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHttpUploadUrl() {
		return http_upload_url;
	}

	public void setHttpUploadUrl(String http_upload_url) {
		this.http_upload_url = http_upload_url;
	}

	public String getHttp_server_download_url() {
		return http_download_url;
	}

	public void setHttpDownloadUrl(String http_download_url) {
		this.http_download_url = http_download_url;
	}
}
