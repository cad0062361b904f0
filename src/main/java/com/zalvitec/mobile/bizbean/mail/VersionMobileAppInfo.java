package com.zalvitec.mobile.bizbean.mail;

/**
 * Latest app version, read from the settings reply (versionApp).
 */
public class VersionMobileAppInfo {

	private int versionCode;
	private String versionName;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
