/*
 * Thread that, once started, clears the service's message queue and then disconnects the XMPP
 * connection, logging before and after.
 */
package com.zalvitec.mobile.messenger.service;

class ShutdownThread extends Thread {
	
	final XmppConnection service;
	
	ShutdownThread(XmppConnection service){
		this.service = service;
	}
	
	public void run() {
		service.debugLog("shutDown thread started");
		service.messageQueue.clear();
		service.connection.disconnect();
		service.debugLog("shutDown thread finished");
	}
	
}
