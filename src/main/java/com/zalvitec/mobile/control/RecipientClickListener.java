/*
 * Sends clicks inside a RecipientLayout to its callback. Which callback method runs, and with
 * which view, depends on what was clicked. After any click, focus moves to the recipient text
 * field if there is one.
 */
package com.zalvitec.mobile.control;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.messenger.R;

class RecipientClickListener implements View.OnClickListener {
	final RecipientLayout recipientLayout;

	RecipientClickListener(RecipientLayout recipientLayout) {
		this.recipientLayout = recipientLayout;
	}

	@Override
	public void onClick(View v) {
		// With no callback set, only the focus step below runs.
		if (recipientLayout.callback != null) {
			if (v == recipientLayout.recipientButton) {
				recipientLayout.callback.onRecipientViewAction(
						recipientLayout, v);
			} else if (v == recipientLayout.addressButton) {
				recipientLayout.callback
						.onRecipientAction(recipientLayout);
			} else if (v instanceof RelativeLayout) { // check type of view maybe is a recipient view
				if (recipientLayout.type == 2) {
					recipientLayout.callback.onRecipientViewAction(
							recipientLayout, recipientLayout.recipientButton);
				}
			}else if( v.getId() == R.id.mail_view_detail_recipient && recipientLayout.editable){
				recipientLayout.recipientEdit.requestFocus();
			}
		}
		EditText recipientEdit = recipientLayout.recipientEdit;
		if(recipientEdit != null){
			recipientEdit.requestFocus();
		}
		
	}
}
