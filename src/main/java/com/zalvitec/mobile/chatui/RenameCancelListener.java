/*
 * Handles the Cancel button of the rename dialog. Its onClick does nothing, so the conversation
 * name stays unchanged.
 */
package com.zalvitec.mobile.chatui;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
	final MessengerChatListener chatListener;

	RenameCancelListener(MessengerChatListener chatListener) {
		super();
		this.chatListener = chatListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
