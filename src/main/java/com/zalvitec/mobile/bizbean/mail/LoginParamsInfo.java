package com.zalvitec.mobile.bizbean.mail;

/**
 * Login request (mobileLog.html, action login): user name and password.
 */
public class LoginParamsInfo extends BaseParamInfo {

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
