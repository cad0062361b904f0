package com.zalvitec.mobile.mail.action;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;

import com.zalvitec.mobile.activity.mail.MailBoxEditNameActivity;
import com.zalvitec.mobile.messenger.R;

/**
 * Handle click events of buttons and fields in this activity
 */
public class MailBoxEditNameListener implements OnClickListener, OnKeyListener {
	private Activity activity;

	/**
	 * Saving and key events cast this to MailBoxEditNameActivity, so another activity type fails
	 * there.
	 */
	public MailBoxEditNameListener(Activity mailManagerActivity) {
		this.activity = mailManagerActivity;		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Event for button back
		case R.id.mail_box_edit_name_prev_btn:
			this.activity.onBackPressed();
			break;
		// Event for button save
		case R.id.mail_box_edit_name_save_btn:
			((MailBoxEditNameActivity)activity).saveName();
			break;
		}
	}

	// This method will be called when the hard keyboard key, a soft keyboard key or the d-pad
	// is pressed.
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		((MailBoxEditNameActivity)activity).postToUiThread();
		// Returning false leaves the key to normal handling, so typing still reaches the field.
		return false;
	}
	
}
