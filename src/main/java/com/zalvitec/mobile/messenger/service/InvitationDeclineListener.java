/*
 * Receives declined room invitations from the multi-user chat library and holds the connection
 * service; its callback ignores the invitee and the reason.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

/**
 *
 * Listens for rejected room-invitations.
 */
class InvitationDeclineListener implements InvitationRejectionListener {

	final XmppConnection service;
	
	InvitationDeclineListener(XmppConnection service){
		this.service = service;
	}
	
	@Override
	public void invitationDeclined(String invitee, String reason) {
	}

}
