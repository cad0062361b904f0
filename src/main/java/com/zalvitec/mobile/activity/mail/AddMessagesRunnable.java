package com.zalvitec.mobile.activity.mail;

import java.util.List;

/**
 * Appends messages to the list adapter on the UI thread.
 */
class AddMessagesRunnable implements Runnable {

	final MailListController controller;
	private final List messages;

	AddMessagesRunnable(MailListController controller, List messages) {
		this.controller = controller;
		this.messages = messages;
	}

	@Override
	public void run() {
		controller.getAdapter().messages.addAll(messages);
		controller.getAdapter().notifyDataSetChanged();
	}
}
