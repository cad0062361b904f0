package com.zalvitec.mobile.messenger.service;

import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Reads the server's answer to ServiceQueryIq and logs the services it offers; an error answer
 * (a server without service discovery) is logged too.
 */
class DiscoveryListener implements PacketListener {

	final XmppConnection service;

	DiscoveryListener(XmppConnection service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		if (packet.getFrom() == null || !packet.getFrom().equals(service.config.server))
			return;
		if (packet instanceof DiscoverItems && ((IQ) packet).getType() == IQ.Type.RESULT) {
			Iterator items = ((DiscoverItems) packet).getItems();
			while (items.hasNext())
				service.debugLog("service: " + ((DiscoverItems.Item) items.next()).getEntityID());
		} else if (((IQ) packet).getType() == IQ.Type.ERROR) {
			service.debugLog("service query failed: " + ((IQ) packet).getError());
		}
	}
}
