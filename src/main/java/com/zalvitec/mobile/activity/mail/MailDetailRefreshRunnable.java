/*
 * Runnable that, when run, calls the list controller's onStop.
 */
package com.zalvitec.mobile.activity.mail;

class MailDetailRefreshRunnable implements Runnable {

	final MailListController chatList;
	
	MailDetailRefreshRunnable(final MailListController chatList) {
		this.chatList = chatList;
	}
	
	@Override
	public void run() {
		chatList.onStop();
	}

}
