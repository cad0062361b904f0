/*
 * Handles focus on the recipient text field of an editable RecipientLayout that has an address
 * book button. When the field gains focus, the button is shown and the layout is registered with a
 * mail compose or group message activity. When it loses focus, the button is hidden and any
 * leftover text becomes a recipient chip.
 */
package com.zalvitec.mobile.control;

import android.view.View;

import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;

import org.apache.commons.lang.StringUtils;

class RecipientFocusListener implements View.OnFocusChangeListener {
	final RecipientLayout recipientLayout;

	RecipientFocusListener(RecipientLayout recipientLayout) {
		this.recipientLayout = recipientLayout;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		// The listener does nothing for other views, for read-only layouts, and for layouts
		// without an address button.
		if (id == recipientLayout.recipientEdit.getId()
				&& recipientLayout.editable
				&& recipientLayout.addressButton != null) {
			if (hasFocus) {
				recipientLayout.addressButton.setVisibility(View.VISIBLE);
				if (recipientLayout.activity instanceof MailComposeActivity) {
					((MailComposeActivity) recipientLayout.activity)
							.setRecipientLayout(recipientLayout);
				} else if (recipientLayout.activity instanceof GroupMessageSendActivity) {
					((GroupMessageSendActivity) recipientLayout.activity)
							.setRecipientLayout(recipientLayout);
				}
			} else {
				recipientLayout.addressButton.setVisibility(View.GONE);
				String recipient = recipientLayout.recipientEdit.getText().toString();
				// Text that is blank, or that ends in a comma or semicolon, is left in the field.
				// For example, "abc" becomes a chip, but "abc;" stays as typed.
				if (!StringUtils.isBlank(recipient) && !recipient.endsWith(",")
						&& !recipient.endsWith(";")) {
					String text = recipientLayout.recipientEdit.getText()
							.toString();
					// The field is cleared before the chip is added, and the text was copied just
					// above.
					recipientLayout.recipientEdit.setText("");
					recipientLayout.addRecipientChip(text, false,	1,	null);
				}
			}
		}
	}
}
