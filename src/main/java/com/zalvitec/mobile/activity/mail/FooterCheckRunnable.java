package com.zalvitec.mobile.activity.mail;

/**
 * Runs when nothing more can be loaded: onStop ends the load-more state of the list.
 */
class FooterCheckRunnable implements Runnable {

	final MailListController controller;

	FooterCheckRunnable(MailListController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.onStop();
	}
}
