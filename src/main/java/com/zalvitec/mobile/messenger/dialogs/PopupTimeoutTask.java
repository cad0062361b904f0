/*
 * Closes the popup by calling dismiss() once its Timer fires.
 */
package com.zalvitec.mobile.messenger.dialogs;

import java.util.TimerTask;

class PopupTimeoutTask extends TimerTask {
	final NotifyMessagePopup popup;

	PopupTimeoutTask(NotifyMessagePopup popup) {
		this.popup = popup;
	}

	public void run() {
		popup.dismiss();
	}
}
