/*
 * Reacts to connectivity broadcasts. When the network info extra reports a connected state, it
 * starts DubuMailService; when the broadcast instead flags no connectivity, it only logs.
 */
package com.zalvitec.mobile.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.i("Network Receiver", "Network changed");

		Bundle extras = intent.getExtras();

		// Broadcasts that carry no extras are ignored entirely.
		if (extras != null) {

			// A missing or non-connected network info value falls through to the no-connectivity
			// check.
			NetworkInfo netInfo = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {

				Log.i("Network Receiver", "Network " + netInfo.getTypeName() + " connected");

				Intent i = new Intent(context, DubuMailService.class);
				context.startService(i);

			} else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {

				Log.d("Network Receiver", "There's no network connectivity");
			}
		}
	}
}
