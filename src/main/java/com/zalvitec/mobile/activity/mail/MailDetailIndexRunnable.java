/*
 * Calls the list controller's updateTitleStatus with the index captured when the runnable was
 * built.
 */
package com.zalvitec.mobile.activity.mail;

class MailDetailIndexRunnable implements Runnable {

	private final int index;
	final MailListController controller;
	
	MailDetailIndexRunnable(final MailListController controller, final int index) {
		this.controller = controller;
		this.index = index;
	}
	
	@Override
	public void run() {
		controller.updateTitleStatus(index);
	}

}
