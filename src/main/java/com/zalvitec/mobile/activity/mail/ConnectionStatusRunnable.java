/*
 * Carries one status change from ConnectionStatusCallback, logs both flags and passes a single
 * derived flag to the activity's updateRosterMode.
 */
package com.zalvitec.mobile.activity.mail;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

class ConnectionStatusRunnable implements Runnable {
	private final boolean connected;
	private final boolean ready;
	final ConnectionStatusCallback owner;
	
	ConnectionStatusRunnable(ConnectionStatusCallback connectionstatuscallback, boolean flag, boolean flag1) {
		owner = connectionstatuscallback;
		connected = flag;
		ready = flag1;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void run() {
		Log.d("DubuMessenger.ManagerActivity", (new StringBuilder("connectionStatusChanged: ")).append(connected).append("/").append(ready).toString());
		// The mode flag is true only when connected is false and ready is true; e.g. false/true
		// gives true, while true/true gives false.
		owner.activity.updateRosterMode(!connected && ready);
	}
}
