/*
 * Confirmation callback that runs the edit screen's pending operation once the user confirms the
 * dialog.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.control.ConfirmCallback;

class MailBoxEditListener implements ConfirmCallback {

	final MailBoxEditActivity activity;
	
	MailBoxEditListener(final MailBoxEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void confirm() {
		activity.performOperation();
	}

}
