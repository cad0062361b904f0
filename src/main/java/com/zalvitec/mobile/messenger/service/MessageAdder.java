/*
 * Runnable that adds one stored message to the service's send queue on whichever thread runs it.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.Message;

class MessageAdder implements Runnable{
	final XmppConnection service;
	private final Message message;

	MessageAdder (XmppConnection service, Message msg){
		this.service = service;
		message = msg;
	}

	public void run(){
		service.sendQueue.add(message);
	}
}
