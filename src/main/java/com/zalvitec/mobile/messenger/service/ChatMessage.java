package com.zalvitec.mobile.messenger.service;

/**
 * A received message handed to the on-screen popup: sender, display name, room title (null for
 * a one-to-one chat) and text.
 */
class ChatMessage {

	private final String from;
	private final String userName;
	private final String room;
	private final String message;

	ChatMessage(GenericService service, String from, String userName, String room, String message) {
		this.from = from;
		this.userName = userName;
		this.room = room;
		this.message = message;
	}

	public String getFrom() {
		return from;
	}

	public String getUserName() {
		return userName;
	}

	public String getRoom() {
		return room;
	}

	public String getMessage() {
		return message;
	}
}
