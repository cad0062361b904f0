/*
 * Recolours the Jabber ID field while it is being typed: text that
 * AccountValidator.validateJabberId accepts gets validColor, and text it rejects with
 * InvalidJidException turns red.
 */
package com.zalvitec.mobile.messenger.preferences;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.zalvitec.mobile.messenger.exceptions.InvalidJidException;
import com.zalvitec.mobile.messenger.util.AccountValidator;

class JabberIdWatcher implements TextWatcher {
	final AccountPrefs prefs;

	JabberIdWatcher(AccountPrefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// unused
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// unused
	}

	/**
	 * Validates the whole current text on every change, not just the edited part.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			AccountValidator.validateJabberId(s.toString());
			prefs.jabberIdPref.getEditText().setTextColor(prefs.validColor);
		} catch (InvalidJidException invalidJidException) {
			prefs.jabberIdPref.getEditText().setTextColor(Color.RED);
		}
	}
}
