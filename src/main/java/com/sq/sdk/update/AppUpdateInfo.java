/*
 * Holds the newest release's version, download address and notes as strings. Nothing here parses
 * the version or compares it with the installed one.
 */
package com.sq.sdk.update;

/**
 * The latest release as the update check reads it.
 */
public class AppUpdateInfo {
	private String version;//最新版本号
	private String update_url;//下载地址
	private String intro;//更新说明

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

}
