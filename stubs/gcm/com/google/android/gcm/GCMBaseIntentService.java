// Stand-in for Google's GCM client library (gcm.jar: com.google.android.gcm.GCMBaseIntentService),
// which no registry serves. Own code, written from its subclass messenger/GCMIntentService; only the
// members it uses.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Turns the intents from GCMRegistrar and GCMBroadcastReceiver into callbacks, each given the
 * application context: a RECEIVE intent into onMessage, a REGISTRATION intent into onRegistered,
 * onUnregistered or onError.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	/** A push arrived; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	/**
	 * For SERVICE_NOT_AVAILABLE: true keeps the registration pending (the stand-in does not retry),
	 * false passes the error on to onError.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String oldRegId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegId);
			} else if (error != null && !(GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)
					&& onRecoverableError(context, error))) {
				onError(context, error);
			}
		}
	}
}
