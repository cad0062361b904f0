package com.zalvitec.mobile.messenger.preferences;

import android.preference.Preference;

class PriorityChangeListener implements Preference.OnPreferenceChangeListener {
	final AccountPrefs prefs;

	PriorityChangeListener(AccountPrefs prefs) {
		this.prefs = prefs;
	}

	/**
	 * Accepts -128..127 (the byte range); out-of-range or non-numeric input maps to 0. Returning
	 * true lets the preference keep the typed string.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			int priority = Integer.parseInt(newValue.toString());
			if (priority <= Byte.MAX_VALUE && priority >= Byte.MIN_VALUE) {
				prefs.prefs.edit().putInt("account_prio", priority);
			} else {
				prefs.prefs.edit().putInt("account_prio", 0);
			}
		} catch (NumberFormatException e) {
			prefs.prefs.edit().putInt("account_prio", 0);
		}
		return true;
	}
}
