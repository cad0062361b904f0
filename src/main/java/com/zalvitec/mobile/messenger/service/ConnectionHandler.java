package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Passes a connection lost on error up to the service callback; Smack's own reconnection is off,
 * so its reconnect events only log.
 */
class ConnectionHandler implements ConnectionListener {

	final XmppConnection service;

	ConnectionHandler(XmppConnection service) {
		this.service = service;
	}

	public void connectionClosed() {
		service.debugLog("connectionClosed");
	}

	public void connectionClosedOnError(Exception e) {
		service.debugLog("connectionClosedOnError: " + e);
		if (service.serviceCallBack != null)
			service.serviceCallBack.onDisconnected();
	}

	public void reconnectingIn(int seconds) {
		service.debugLog("reconnectingIn " + seconds);
	}

	public void reconnectionSuccessful() {
		service.debugLog("reconnectionSuccessful");
	}

	public void reconnectionFailed(Exception e) {
		service.debugLog("reconnectionFailed: " + e);
	}
}
