package com.zalvitec.mobile.activity;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.AddAccountActivity;
import com.zalvitec.mobile.activity.mail.LoginInformationActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Adding, listing, switching and logging out of accounts (settings → login information). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends WithMailServer {

	private static LoginInformationActivity accounts() {
		return Robolectric.buildActivity(LoginInformationActivity.class, new Intent().putExtra("cmd", 1)).setup().get();
	}

	/** Adds bob through the account list's add button and the add-account screen. */
	private static void addBob() {
		LoginInformationActivity list = accounts();
		list.findViewById(R.id.mail_setting_add_accounts_btn).performClick();
		assertEquals(AddAccountActivity.class.getName(), nextStarted(list));
		AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
		add.<EditText>findViewById(R.id.editText_user).setText("bob@localhost");
		add.<EditText>findViewById(R.id.editText_password).setText("secret");
		add.findViewById(R.id.add_account_save_btn).performClick();
		idleUntil(() -> LoginInformationActivity.class.getName().equals(nextStarted(add)));
	}

	private static String[] rows(LoginInformationActivity list) {
		LinearLayout rows = list.findViewById(R.id.account_list);
		String[] mails = new String[rows.getChildCount()];
		for (int i = 0; i < mails.length; i++) {
			mails[i] = rows.getChildAt(i).<TextView>findViewById(R.id.login_info_mail).getText().toString()
					+ (rows.getChildAt(i).<CheckBox>findViewById(R.id.checkbox).isChecked() ? "*" : "");
		}
		return mails;
	}

	@Test
	public void addedAccountIsListedAndCanBeSwitchedTo() {
		login("alice@localhost");
		addBob();
		LoginInformationActivity list = accounts();
		assertEquals("[alice@localhost*, bob@localhost]", java.util.Arrays.toString(rows(list)));

		LinearLayout rows = list.findViewById(R.id.account_list);
		rows.getChildAt(1).performClick();
		DubuApplication app = (DubuApplication) list.getApplication();
		assertEquals("bob@localhost", app.getAccountInfo().getUserName());
		assertEquals("bob@localhost", list.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("login_account", null));
		assertEquals(MailManagerActivity.class.getName(), nextStarted(list));
		Intent service = shadowOf(app).getNextStartedService();
		while (service != null && !DubuMessengerService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals("reconnect", service.getAction());
	}

	@Test
	public void versionInformationShowsTheServersNewerVersion() {
		login("alice@localhost");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idleUntil(() -> DubuApplication.versionInfo != null);
		settings.findViewById(R.id.menu_information_version).performClick();
		Intent info = shadowOf(settings).getNextStartedActivity();
		LoginInformationActivity version = Robolectric.buildActivity(LoginInformationActivity.class, info).setup().get();
		assertEquals(version.getString(R.string.setting_version, "1.4.5"),
				version.<TextView>findViewById(R.id.current_verion_name).getText().toString());
		assertEquals(version.getString(R.string.setting_version, "1.4.6"),
				version.<TextView>findViewById(R.id.latest_verion_name).getText().toString());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() {
		LoginActivity login = login("alice@localhost");
		String session = ((DubuApplication) login.getApplication()).getAccountInfo().getSessionId();
		assertTrue(mail.hasSession(session));

		LoginInformationActivity list = accounts();
		LinearLayout rows = list.findViewById(R.id.account_list);
		rows.getChildAt(0).findViewById(R.id.login_info_logout).performClick();
		idleUntil(() -> !mail.hasSession(session));
		assertEquals(LoginActivity.class.getName(), nextStarted(list));
		assertNull(list.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("sessionId", null));
		try (android.database.Cursor account = list.openOrCreateDatabase("zalvitec.db", 0, null)
				.rawQuery("SELECT status FROM account WHERE email=?", new String[] {"alice@localhost"})) {
			assertTrue(account.moveToFirst());
			assertEquals(0, account.getInt(0));
		}
	}
}
