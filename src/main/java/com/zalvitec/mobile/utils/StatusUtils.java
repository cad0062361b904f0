package com.zalvitec.mobile.utils;

import android.content.Context;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;

public class StatusUtils {

	/** Sets the account's status (1 active, 0 logged out) in memory and in the saved login ("myPref"). */
	public static void setStatus(DubuApplication app, int status) {
		AccountInfo account = app.getAccountInfo();
		if (account != null) {
			account.setStatus(status);
		}
		app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putInt("status", status).commit();
	}
}
