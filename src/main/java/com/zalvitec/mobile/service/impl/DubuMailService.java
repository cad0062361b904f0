/*
 * An IntentService whose worker is named DubuMail; onHandleIntent takes no action on the intent it
 * receives.
 */
package com.zalvitec.mobile.service.impl;

import android.app.IntentService;
import android.content.Intent;

public class DubuMailService extends IntentService {
	public DubuMailService() {
		super("DubuMail");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
