package com.zalvitec.mobile.messenger.service;

import android.app.AlarmManager;
import android.content.Context;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.PacketListener;

/**
 * The answer to the pending server ping clears pendingPingId and cancels the pong timeout alarm.
 */
class PingPacketListener implements PacketListener {

	final XmppConnection service;

	PingPacketListener(XmppConnection service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		if (service.pendingPingId != null && service.pendingPingId.equals(packet.getPacketID())) {
			service.debugLog("Ping: received pong for " + service.pendingPingId);
			service.pendingPingId = null;
			((AlarmManager) service.service.getSystemService(Context.ALARM_SERVICE)).cancel(service.pongTimeoutIntent);
		}
	}
}
