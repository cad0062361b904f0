package com.zalvitec.mobile.utils;

import android.content.Context;

public class GcmUtils {

	private static final String PREFS = "gcm";

	/** Whether the mail server last accepted this device's push registration. */
	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	static void setRegisteredOnServer(Context context, boolean registered) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("onServer", registered).commit();
	}
}
