/*
 * Background loop that blocks on the controller's refreshQueue, drops extra queued requests and
 * reloads the account's conversation info after each wakeup until stopped.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.messenger.ConversationInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;

class UpdateConversationTask extends CompatAsyncTask {
	final MailListController owner;
	private boolean stopped = false;
	
	UpdateConversationTask(MailListController mailListController) {
		owner = mailListController;
	}

	protected Void runUpdateLoop(Void... params) {
		Thread.currentThread().setName("UpdateLastConversation");
		while (true)
			try {
				try {
					owner.refreshQueue.take();
					// Clearing after take turns a burst of queued requests into a single reload.
					owner.refreshQueue.clear();
				} catch (NullPointerException e) {
					return null;
				}
				
				if (stopped)
					return null;
				
				ConversationInfo info = owner.activity.loadConversations(owner.account);
				owner.updateConversation(info);
			} catch (Exception e) {
				if (e instanceof InterruptedException || Thread.currentThread().isInterrupted())
					return null;
				e.printStackTrace();
			}
	}
	
	/**
	 * The flag is set before the item is queued, so a thread blocked in take wakes up, sees the
	 * flag and returns.
	 */
	public void stop() {
		stopped = true;
		owner.refreshQueue.add(Integer.valueOf(1));
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runUpdateLoop((Void[]) params);
	}
}
