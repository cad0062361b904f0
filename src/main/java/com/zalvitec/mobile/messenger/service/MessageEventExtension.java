package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The HTML body of a sent message: <x xmlns="http://jabber.org/protocol/xhtml-im"><html>BASE64
 * </html></x>, the form XmppConnection.extractXhtmlBody reads back.
 */
class MessageEventExtension implements PacketExtension {

	final XmppConnection service;
	private final String html;

	MessageEventExtension(XmppConnection service, String html) {
		this.service = service;
		this.html = html;
	}

	public String getElementName() {
		return "x";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/xhtml-im";
	}

	public String toXML() {
		String encoded = "";
		try {
			encoded = StringUtils.encodeBase64(html.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return "<x xmlns=\"" + getNamespace() + "\"><html>" + encoded + "</html></x>";
	}
}
