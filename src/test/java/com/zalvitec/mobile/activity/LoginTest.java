package com.zalvitec.mobile.activity;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.TestSupport.nextStarted;
import static com.zalvitec.mobile.TestSupport.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithMailServer {

	private static SharedPreferences myPref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
	}

	private static String loginError(LoginActivity login) {
		TextView error = login.findViewById(R.id.textView_LoginError);
		return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
	}

	@Test
	public void rightLoginStoresAccountAndOpensMailManager() {
		LoginActivity login = login("alice@localhost");
		assertEquals(MailManagerActivity.class.getName(), nextStarted(login));
		assertEquals("alice@localhost", myPref().getString("login_account", null));
		assertNotNull(myPref().getString("sessionId", null));

		AccountInfo account = ((DubuApplication) login.getApplication()).getAccountInfo();
		assertEquals(11, (int) account.getAccountId());
		assertTrue(new AccountStore(login, null, "zalvitec.db").accountExists(account));
		assertNotNull(new FolderService(login, null, "zalvitec.db").getFolderByPath("Inbox", account));
		assertEquals("dd/MM/yyyy (EEEE) HH:mm",
				new MailSettingsService(login, null, "zalvitec.db").getMailSettings(account).getDateFormat());
	}

	@Test
	public void formErrorsStopBeforeTheServer() {
		LoginActivity login = typeLogin("", "secret");
		assertEquals(login.getString(R.string.login_activity_text_empty), loginError(login));

		login = typeLogin("alice.localhost", "secret");
		assertEquals(login.getString(R.string.login_activity_text_invalid_email), loginError(login));

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		login = typeLogin("alice@localhost", "secret");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.msg_alert_no_connection), ShadowToast.getTextOfLatestToast());
		assertNull(myPref().getString("login_account", null));
	}

	@Test
	public void serverRefusalsShowTheirMessages() {
		LoginActivity login = typeLogin("nobody@localhost", "secret");
		idleUntil(() -> loginError(login) != null);
		assertEquals(login.getString(R.string.login_activity_text_unregistered), loginError(login));

		LoginActivity again = typeLogin("alice@localhost", "wrong");
		idleUntil(() -> loginError(again) != null);
		assertEquals(again.getString(R.string.login_activity_text_id_or_password_not_match), loginError(again));
		assertNull(myPref().getString("login_account", null));
	}

	@Test
	public void savedLoginSkipsTheFormAndRestoresTheSession() {
		login("alice@localhost");
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MailManagerActivity.class.getName(), nextStarted(next));

		DubuApplication app = (DubuApplication) next.getApplication();
		app.setAccountInfo(null);
		assertEquals("alice@localhost", app.getAccountInfo().getUserName());
		assertEquals(11, (int) app.getAccountInfo().getAccountId());
	}

	@Test
	public void rememberedFieldsComeBackWithoutAutoLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.<android.widget.CheckBox>findViewById(R.id.checkbox_AutoLogin).setChecked(false);
		login.<android.widget.CheckBox>findViewById(R.id.checkbox_remember_username).setChecked(true);
		login.<android.widget.CheckBox>findViewById(R.id.checkbox_remember_password).setChecked(true);
		((EditText) login.findViewById(R.id.editText_user)).setText("bob@localhost");
		((EditText) login.findViewById(R.id.editText_password)).setText("secret");
		login.findViewById(R.id.button_Login).performClick();
		idleUntil(() -> MailManagerActivity.class.getName().equals(nextStarted(login)));

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("bob@localhost", next.<EditText>findViewById(R.id.editText_user).getText().toString());
		assertEquals("secret", next.<EditText>findViewById(R.id.editText_password).getText().toString());
		assertFalse(next.<android.widget.CheckBox>findViewById(R.id.checkbox_AutoLogin).isChecked());
	}

	@Test
	public void savedLoginCheckErasesABadLogin() {
		myPref().edit().putString("login_account", "alice@localhost").putString("login_password", "old").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idleUntil(() -> nextStarted(loading) != null);
		assertEquals(LoginActivity.class.getName(), nextStarted(loading));
		assertNull(myPref().getString("login_account", null));
	}

	@Test
	public void savedLoginCheckKeepsTheLoginWhenTheServerCannotBeReached() {
		myPref().edit().putString("login_account", "alice@localhost").putString("login_password", "secret").commit();
		System.setProperty("zalvitec.mail.url", "http://127.0.0.1:1/");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idleUntil(() -> nextStarted(loading) != null);
		assertEquals(LoginActivity.class.getName(), nextStarted(loading));
		assertEquals("alice@localhost", myPref().getString("login_account", null));
	}

	@Test
	public void savedLoginCheckKeepsAGoodLogin() {
		// a password that a query string must carry encoded
		mail.account("bob@localhost").addProperty("password", "Blue#Sky&9");
		LoginActivity login = typeLogin("bob@localhost", "Blue#Sky&9");
		idleUntil(() -> MailManagerActivity.class.getName().equals(nextStarted(login)));
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the main screen and its splash
		}
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TextView countdown = loading.findViewById(R.id.test);
		idleUntil(() -> "1".contentEquals(countdown.getText()));
		TestSupport.idleFor(500);
		assertNull(nextStarted(loading));
		assertEquals("Blue#Sky&9", myPref().getString("login_password", null));
	}
}
