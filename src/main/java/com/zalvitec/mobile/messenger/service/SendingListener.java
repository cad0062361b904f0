package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Marks each own message row as sent (read = 1) once its packet has gone out, whichever path sent
 * it (queue, multicast blocks, pending resend).
 */
class SendingListener implements PacketListener {

	final XmppConnection service;

	SendingListener(XmppConnection service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		if (message.getBody() != null)
			service.markMessageRead(message);
	}
}
