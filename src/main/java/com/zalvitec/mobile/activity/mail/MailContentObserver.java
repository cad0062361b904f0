package com.zalvitec.mobile.activity.mail;

import android.database.ContentObserver;

/**
 * Watches the chat and roster data; each change (re)posts one PollRunnable on the list's handler.
 */
class MailContentObserver extends ContentObserver {

	final MailListController host;
	Runnable refreshTask;

	MailContentObserver(MailListController controller) {
		super(controller.handler);
		host = controller;
		refreshTask = new PollRunnable(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		host.handler.removeCallbacks(refreshTask);
		host.handler.post(refreshTask);
	}
}
