package com.zalvitec.mobile.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zalvitec.mobile.messenger.data.DataStore;
import com.zalvitec.mobile.messenger.preferences.AccountPrefs;
import com.zalvitec.mobile.messenger.preferences.MainPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	/** Taps the screen's row of the preference, types the text into its dialog and taps OK. */
	static void enter(PreferenceActivity screen, String key, String text) {
		EditTextPreference pref = (EditTextPreference) screen.findPreference(key);
		ListView list = screen.getListView();
		list.performItemClick(null, pref.getOrder(), 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pref.getEditText().setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountPrefsValidateAndStoreJidAndPriority() {
		MainPrefs main = Robolectric.buildActivity(MainPrefs.class).setup().get();
		assertTrue(((CheckBoxPreference) main.findPreference("connstartup")).isChecked());

		AccountPrefs screen = Robolectric.buildActivity(AccountPrefs.class).setup().get();
		EditTextPreference jid = (EditTextPreference) screen.findPreference("account_jabberID");
		jid.getEditText().setText("bob at localhost");
		assertEquals(Color.RED, jid.getEditText().getCurrentTextColor());
		jid.getEditText().setText("bob@localhost");
		assertNotEquals(Color.RED, jid.getEditText().getCurrentTextColor());

		EditTextPreference prio = (EditTextPreference) screen.findPreference("account_prio");
		prio.getEditText().setText("128");
		assertEquals(Color.RED, prio.getEditText().getCurrentTextColor());
		prio.getEditText().setText("-128");
		assertNotEquals(Color.RED, prio.getEditText().getCurrentTextColor());

		enter(screen, "account_jabberID", "bob@localhost");
		enter(screen, "account_prio", "5");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals("bob@localhost", prefs.getString("account_jabberID", null));
		assertEquals(5, new DataStore(prefs).priority);

		// out of range: 0 is stored, not the typed 200 (the chat connection's presence refuses it)
		enter(screen, "account_prio", "200");
		assertEquals(0, new DataStore(prefs).priority);
	}
}
