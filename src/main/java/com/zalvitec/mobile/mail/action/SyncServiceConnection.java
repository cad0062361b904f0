/*
 * The ServiceConnection for MailSyncManager. On connect, it wraps the service binder in a
 * Messenger stored as remoteMessenger before calling the owner's onServiceConnected, which needs
 * that messenger to send. On disconnect, it clears remoteMessenger.
 */
package com.zalvitec.mobile.mail.action;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class SyncServiceConnection implements ServiceConnection {
	final MailSyncManager owner;

	SyncServiceConnection(MailSyncManager owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.remoteMessenger = new Messenger(service);

		owner.onServiceConnected(className, service);
	}

	public void onServiceDisconnected(ComponentName name) {
		owner.remoteMessenger = null;
	}
}
