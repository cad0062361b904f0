/*
 * Confirmation callback that, once the user confirms, asks the folder list controller to empty its
 * selected folder.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.control.ConfirmCallback;

class EmptyFolderListener implements ConfirmCallback {

	final MailBoxListController controller;
	
	EmptyFolderListener(final MailBoxListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void confirm() {
		controller.emptyFolder();
	}

}
