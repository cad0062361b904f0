/*
 * A Handler that forwards every message it receives to the handleMessage method of its owning
 * MailSyncManager.
 */
package com.zalvitec.mobile.mail.action;

import android.os.Handler;
import android.os.Message;

public class SyncMessageHandler extends Handler {
	final MailSyncManager owner;

	protected SyncMessageHandler(MailSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.handleMessage(msg);
	}
}
