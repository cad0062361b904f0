package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Room presences go to the roster handler's queue, whose room branch stores the members and
 * broadcasts join and leave notices; Smack's Roster passes on presences of roster entries only.
 */
class ParticipantListener implements PacketListener {

	final XmppConnection service;

	ParticipantListener(XmppConnection service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		if (service.rosterListener != null)
			service.rosterListener.presenceChanged((Presence) packet);
	}
}
