/*
 * Shows the account preference screen and attaches live checks to two of its fields.
 * JabberIdWatcher recolours the Jabber ID editor, while the priority field gets
 * PriorityTextWatcher for recolouring and PriorityChangeListener to accept or reset the value.
 * Those listeners read the package-private fields directly, so onCreate must set them before
 * attaching the listeners.
 */
package com.zalvitec.mobile.messenger.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.util.AccountValidator;

/**
 * PreferenceActivity for the account preferences.
 */
public class AccountPrefs extends PreferenceActivity {
	EditTextPreference jabberIdPref;
	EditTextPreference priorityPref;
	static int priority = 0;
	SharedPreferences prefs;

	int validColor;

	@Override
	public void onCreate(Bundle onlaod) {
		// The theme must be set before super.onCreate so the preference views are built with it.
		setTheme(DubuMessengerApplication.getDataStore(this).getThemeResId());
		super.onCreate(onlaod);
		addPreferencesFromResource(R.layout.accountprefs);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		validColor = AccountValidator.getDefaultTextColor(this);
		jabberIdPref = (EditTextPreference) findPreference("account_jabberID");
		jabberIdPref.getEditText().addTextChangedListener(new JabberIdWatcher(this));
		
		priorityPref = (EditTextPreference) findPreference("account_prio");
		priorityPref.setOnPreferenceChangeListener(new PriorityChangeListener(this));
		priorityPref.getEditText().addTextChangedListener(new PriorityTextWatcher(this));
	}
	
}
