package com.zalvitec.mobile.messenger.service;

import org.apache.commons.lang.StringUtils;

/**
 * Invites the chosen members to the joined room and adds them to its stored members
 * (XmppConnection.inviteNewMembers does both for members not yet in the room).
 */
class SetMembersTask implements Runnable {

	final XmppConnection service;
	private final String room;
	private final String[] members;

	SetMembersTask(XmppConnection service, String room, String[] members) {
		this.service = service;
		this.room = room;
		this.members = members;
	}

	public void run() {
		if (members != null)
			service.inviteNewMembers(room, StringUtils.join(members, ","));
	}
}
