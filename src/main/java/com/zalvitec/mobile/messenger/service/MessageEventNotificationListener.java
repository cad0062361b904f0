package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * A "displayed" event from a recipient takes one off the own message's num_unread through
 * markDisplayedEvent.
 */
class MessageEventNotificationListener implements org.jivesoftware.smackx.MessageEventNotificationListener {

	final XmppConnection service;

	MessageEventNotificationListener(XmppConnection service) {
		this.service = service;
	}

	public void displayedNotification(String from, String packetID) {
		MessageEvent event = new MessageEvent();
		event.setDisplayed(true);
		event.setPacketID(packetID);
		Message message = new Message();
		message.addExtension(event);
		service.markDisplayedEvent(message);
	}

	public void deliveredNotification(String from, String packetID) {
	}

	public void composingNotification(String from, String packetID) {
	}

	public void offlineNotification(String from, String packetID) {
	}

	public void cancelledNotification(String from, String packetID) {
	}
}
