package com.zalvitec.mobile.messenger.service;

/**
 * Joins (or creates) the room and invites the comma list of members, off the calling thread.
 */
class GroupInviteTask implements Runnable {

	final XmppConnection service;
	private final String room;
	private final String members;

	GroupInviteTask(XmppConnection service, String room, String members) {
		this.service = service;
		this.room = room;
		this.members = members;
	}

	public void run() {
		service.joinOrCreateRoom(room, members);
	}
}
