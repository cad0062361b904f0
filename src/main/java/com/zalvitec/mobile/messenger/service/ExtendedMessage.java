/*
 * Extends the Smack Message with a reference to the owning connection, empty subject and thread
 * strings, and a text buffer; addExtensions attaches each list element cast to PacketExtension and
 * ignores a null list.
 */
package com.zalvitec.mobile.messenger.service;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

class ExtendedMessage extends Message {
	final XmppConnection manager;
	String subject = "";
	String thread = "";

	StringBuffer textBuffer = null;

	public ExtendedMessage(XmppConnection xmppConnection) {
		super();
		this.manager = xmppConnection;
		this.textBuffer = new StringBuffer();
	}

	public void addExtensions(List localList) {
		if (localList != null)
			for (int i = 0; i < localList.size(); i++)
				if (localList != null)
					this.addExtension((PacketExtension) localList.get(i));
	}
}
