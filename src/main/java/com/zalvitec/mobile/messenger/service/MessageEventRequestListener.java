package com.zalvitec.mobile.messenger.service;

import android.util.Base64;

import org.jivesoftware.smackx.MessageEventManager;

/**
 * Answers XEP-0022 requests: delivered and displayed are confirmed at once, since the message is
 * stored and shown (notification or open chat) as it arrives.
 */
class MessageEventRequestListener implements org.jivesoftware.smackx.MessageEventRequestListener {

	final XmppConnection service;

	MessageEventRequestListener(XmppConnection service) {
		this.service = service;
	}

	public void deliveredNotificationRequested(String from, String packetID, MessageEventManager manager) {
		manager.sendDeliveredNotification(from, packetID);
	}

	/** Not for the room's echo of an own message (from the own nickname): it would count as displayed by a member. */
	public void displayedNotificationRequested(String from, String packetID, MessageEventManager manager) {
		String nick = Base64.encodeToString((service.config.jabberId + "/" + service.config.resource).getBytes(), Base64.NO_WRAP);
		if (!from.endsWith("/" + nick))
			manager.sendDisplayedNotification(from, packetID);
	}

	public void composingNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}

	public void offlineNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}
}
