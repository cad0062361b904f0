package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.messenger.ConversationInfo;

/**
 * Shows a freshly loaded conversation list and its unread total on the UI thread.
 */
class ConversationUnreadRunnable implements Runnable {

	final MailListController controller;
	private final ConversationInfo conversation;

	ConversationUnreadRunnable(MailListController controller, ConversationInfo conversation) {
		this.controller = controller;
		this.conversation = conversation;
	}

	@Override
	public void run() {
		controller.totalUnread = conversation.totalUnread;
		controller.getAdapter().setMessages(conversation.messages);
		controller.refreshUnreadCount();
	}
}
