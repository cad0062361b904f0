// Stand-in for Google's GCM client library (gcm.jar: com.google.android.gcm.GCMBroadcastReceiver),
// which no registry serves. Own code, written from the app's manifest, which declares it for the
// actions com.google.android.c2dm.intent.RECEIVE and REGISTRATION.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes push and registration intents on to the app's service, &lt;package&gt;.GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.startService(context, new Intent(intent));
	}
}
