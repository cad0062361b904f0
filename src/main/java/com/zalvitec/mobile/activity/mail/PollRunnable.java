/*
 * Cancels any pending refreshTask, then refreshes at once when AppState.state is 1, otherwise
 * reposts refreshTask to check again in 500 ms.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.messenger.AppState;

class PollRunnable implements Runnable {
	final MailContentObserver owner;
	
	PollRunnable(MailContentObserver mailcontentobserver) {
		owner = mailcontentobserver;
	}
	
	@Override
	public void run() {
		owner.host.handler.removeCallbacks(owner.refreshTask);
		if (AppState.state == 1) {
			owner.host.requestRefresh();
		} else {
			owner.host.handler.postDelayed(owner.refreshTask, 500L);
		}
	}
}
