package com.zalvitec.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.zalvitec.mobile.DubuApplication;

import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.stub.mailserver.MailServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Points the app at the servers of this machine, and drives its screens. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the mail server stand-in, points the app at it (the override TextHelper.buildMailUrl
	 * reads) and clears the session that the app keeps in statics, as a new process would.
	 */
	public static MailServer startMailServer() throws IOException {
		MailServer mail = MailServer.startDefault(0);
		System.setProperty("zalvitec.mail.url", mail.baseUrl());
		DubuApplication app = (DubuApplication) RuntimeEnvironment.getApplication();
		app.setAccountInfo(null);
		app.setMailSettings(null);
		DubuApplication.versionInfo = null;
		new SqliteDatabaseManager(app, null, "zalvitec.db").stop();
		return mail;
	}

	/** Runs the main looper until the condition holds (the app's tasks run on background threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for the given time. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Logs in through the login screen (password "secret") and waits for the mail screen to be started. */
	public static LoginActivity login(String user) {
		LoginActivity login = typeLogin(user, "secret");
		idleUntil(() -> MailManagerActivity.class.getName().equals(nextStarted(login)));
		return login;
	}

	/** Opens the login screen, types the login and taps the button. */
	public static LoginActivity typeLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_user)).setText(user);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.button_Login).performClick();
		return login;
	}

	/** The class name of the next activity the given one started, or null. */
	public static String nextStarted(Activity activity) {
		android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}
}
