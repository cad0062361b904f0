/*
 * Service connection for LoginInformationActivity; both callbacks are empty, so connecting or
 * disconnecting changes nothing in the activity.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LoginServiceConnection implements ServiceConnection {
	final LoginInformationActivity activity;
	
	LoginServiceConnection(LoginInformationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {}
}
