package com.zalvitec.mobile.utils;

import android.content.Context;
import android.content.Intent;

import com.zalvitec.mobile.activity.LoginActivity;

public class BadgeUtils {

	/** Sets the unread count shown on the launcher icon (LoginActivity), through the launchers' badge broadcast. */
	public static void updateBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", LoginActivity.class.getName());
		context.sendBroadcast(intent);
	}
}
