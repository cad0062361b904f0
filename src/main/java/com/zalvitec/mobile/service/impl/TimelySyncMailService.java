/*
 * An IntentService whose only work per intent is calling MailSyncManager.getInstance with the
 * application and null. Any exception from that call is logged and swallowed.
 */
package com.zalvitec.mobile.service.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.mail.action.MailSyncManager;

public class TimelySyncMailService extends IntentService {

	public TimelySyncMailService() {
		super("TimelySyncMailService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			MailSyncManager.getInstance((DubuApplication) this.getApplication(), null);
		} catch (Exception e) {
			Log.e("Dubu Compose", "autoSendPendingMessage", e);
		}
	}
}
