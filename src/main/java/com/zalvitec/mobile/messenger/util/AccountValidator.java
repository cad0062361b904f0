package com.zalvitec.mobile.messenger.util;

import android.content.Context;
import android.widget.EditText;

import com.zalvitec.mobile.messenger.exceptions.InvalidJidException;

/**
 * Checks for the account preferences.
 */
public class AccountValidator {

	/** The text colour an EditText gets from the context's theme. */
	public static int getDefaultTextColor(Context context) {
		return new EditText(context).getTextColors().getDefaultColor();
	}

	/** Accepts user@domain: one '@', both parts non-empty, no spaces and no resource. */
	public static void validateJabberId(String jid) throws InvalidJidException {
		if (!jid.matches("[^@/\\s]+@[^@/\\s]+")) {
			throw new InvalidJidException("Invalid Jabber ID: " + jid);
		}
	}
}
