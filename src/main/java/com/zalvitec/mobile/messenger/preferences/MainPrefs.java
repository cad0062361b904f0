/*
 * Shows the general preference screen from R.layout.mainprefs, applying the data store's theme
 * before super.onCreate so the screen is built with it.
 */
package com.zalvitec.mobile.messenger.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;

/**
 * Basic PreferenceActivity for general Preferences.
 */
public class MainPrefs extends PreferenceActivity {
	@Override
	public void onCreate(Bundle onload) {
		setTheme(DubuMessengerApplication.getDataStore(this).getThemeResId());
		super.onCreate(onload);
		addPreferencesFromResource(R.layout.mainprefs);

	}
}
