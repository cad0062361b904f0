/*
 * Checks the priority field after each edit: a whole number from -128 to 127 keeps validColor, and
 * anything else turns red. The last parsed value goes into the static AccountPrefs.priority, and
 * unparsable text such as an empty field stores 0.
 */
package com.zalvitec.mobile.messenger.preferences;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class PriorityTextWatcher implements TextWatcher {
	final AccountPrefs prefs;

	PriorityTextWatcher(AccountPrefs prefs) {
		this.prefs = prefs;
	}

	/**
	 * Example: 200 parses and is stored, but it exceeds 127, so it is shown in red.
	 */
	public void afterTextChanged(Editable s) {
		try {
			AccountPrefs.priority = Integer.parseInt(s.toString());
			if (AccountPrefs.priority <= Byte.MAX_VALUE
					&& AccountPrefs.priority >= Byte.MIN_VALUE) {
				prefs.priorityPref.getEditText().setTextColor(prefs.validColor);
				prefs.priorityPref.setPositiveButtonText(android.R.string.ok);
			} else {
				prefs.priorityPref.getEditText().setTextColor(Color.RED);
			}
		} catch (NumberFormatException e) {
			AccountPrefs.priority = 0;
			prefs.priorityPref.getEditText().setTextColor(Color.RED);
		}
	}

	// Unused
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
