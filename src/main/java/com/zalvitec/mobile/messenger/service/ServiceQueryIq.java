package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.IQ;

/**
 * Service discovery of the server after login: a disco#items query, answered as DiscoverItems and
 * read by DiscoveryListener.
 */
class ServiceQueryIq extends IQ {

	final XmppConnection service;

	ServiceQueryIq(XmppConnection service) {
		this.service = service;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"http://jabber.org/protocol/disco#items\"/>";
	}
}
