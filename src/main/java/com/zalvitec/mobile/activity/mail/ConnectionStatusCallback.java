/*
 * Forwards each roster status callback to the activity's handler, so ConnectionStatusRunnable
 * updates the roster mode on the handler's thread, not the caller's.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.messenger.XmppRosterCallbackStub;

class ConnectionStatusCallback extends XmppRosterCallbackStub {
	final MailManagerActivity activity;
	
	ConnectionStatusCallback(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void onRosterUpdated(boolean connected, boolean isSecure) {
		activity.handler.post(new ConnectionStatusRunnable(this, connected, isSecure));
	}
}
