package com.zalvitec.mobile.activity.mail;

/**
 * Empties the list on the UI thread.
 */
class ResetListRunnable implements Runnable {

	final MailListController controller;

	ResetListRunnable(MailListController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.getAdapter().messages.clear();
		controller.getAdapter().notifyDataSetChanged();
	}
}
