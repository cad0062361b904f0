/*
 * Hides the controller's loading layout and shows its list view; showList posts it to the UI
 * thread.
 */
package com.zalvitec.mobile.activity.mail;

import android.view.View;

class ShowListRunnable implements Runnable {

	final MailBoxListController controller;
	
	ShowListRunnable(final MailBoxListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.loadingLayout.setVisibility(View.GONE);
		controller.contactList.setVisibility(View.VISIBLE);
	}

}
