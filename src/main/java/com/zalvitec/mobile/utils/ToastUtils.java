package com.zalvitec.mobile.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

	/** Shows a short toast on the activity's UI thread. */
	public static void showToast(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
