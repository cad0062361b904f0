/*
 * Closes the popup through dismiss() on every broadcast it receives; NotifyMessagePopup registers
 * it only for screen-off intents.
 */
package com.zalvitec.mobile.messenger.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOffReceiver extends BroadcastReceiver {
	final NotifyMessagePopup popup;

	ScreenOffReceiver(NotifyMessagePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		popup.dismiss();
	}
}
