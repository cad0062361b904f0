/*
 * Confirmation callback that deletes the chat through the given list controller once the user
 * confirms.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.control.ConfirmCallback;

class MailDetailListener implements ConfirmCallback {

	final MailListController chatList;
	
	MailDetailListener(final MailListController chatList) {
		this.chatList = chatList;
	}
	
	@Override
	public void confirm() {
		chatList.deleteChat();
	}

}
