/*
 * Wraps the bound roster service in an XmppRosterAdapter, stores it on the activity, registers the
 * activity's folderListener for callbacks and calls connect unless getConnectionState already
 * returns 2.
 */
package com.zalvitec.mobile.activity.mail;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.XmppRosterAdapter;
import com.zalvitec.mobile.messenger.service.XMPPRosterServiceStub;

class ManagerServiceConnection implements ServiceConnection {
	final MailManagerActivity activity;
	
	ManagerServiceConnection(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("DubuMessenger.ManagerActivity", "called onServiceConnected()");
		
		// A new adapter replaces the old one on each connect, so the callback is registered again
		// on the new instance.
		activity.connectionHandler = new XmppRosterAdapter(XMPPRosterServiceStub.asInterface(service));
		activity.connectionHandler.registerCallback(activity.folderListener);
		
		if (activity.connectionHandler.getConnectionState() != 2)
			activity.connectionHandler.connect();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("DubuMessenger.ManagerActivity", "called onServiceDisconnected()");
	}
}
