/*
 * Updates the name-edit screen's title with the current character count of its name field,
 * formatting the count as a string into the title resource.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.messenger.R;

class EditNameCounterRunnable implements Runnable {

	final MailBoxEditNameActivity activity;
	
	EditNameCounterRunnable(final MailBoxEditNameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		int length = activity.nameEdit.getText().length();
		activity.titleView.setText(String.format(activity.getString(R.string.mail_box_edit_name_title), String.valueOf(length)));
	}

}
