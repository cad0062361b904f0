package com.zalvitec.mobile.messenger.preferences;

import android.preference.EditTextPreference;
import android.preference.Preference;

class PriorityChangeListener implements Preference.OnPreferenceChangeListener {
	final AccountPrefs prefs;

	PriorityChangeListener(AccountPrefs prefs) {
		this.prefs = prefs;
	}

	/**
	 * Accepts -128..127 (the byte range): returning true lets the preference keep the typed
	 * string. Out-of-range or non-numeric input maps to 0, which the preference holds instead.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			int priority = Integer.parseInt(newValue.toString());
			if (priority <= Byte.MAX_VALUE && priority >= Byte.MIN_VALUE) {
				prefs.prefs.edit().putInt("account_prio", priority);
				return true;
			}
		} catch (NumberFormatException e) {
		}
		((EditTextPreference) preference).setText("0");
		return false;
	}
}
