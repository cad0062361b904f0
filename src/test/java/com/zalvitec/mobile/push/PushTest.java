package com.zalvitec.mobile.push;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.GCMIntentService;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.XmppConnection;
import com.zalvitec.mobile.utils.GcmUtils;
import com.zalvitec.mobile.utils.UserNameHasher;
import com.zalvitec.stub.mailserver.MailServer;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithMailServer {

	/**
	 * Runs the intents started for GCMIntentService in it, as the system would. The calls are
	 * made directly, since the controller's would run the main looper, where the mail screen's
	 * list (not part of these jobs) fails to build its menu bar.
	 */
	static void runGcmService(Application app) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (GCMIntentService.class.getName().equals(next.getComponent().getClassName())) {
				GCMIntentService service = Robolectric.buildService(GCMIntentService.class, next).get();
				service.onCreate();
				service.onStartCommand(next, 0, 1);
			}
		}
	}

	/** Waits for the service's worker thread (the main looper is left alone). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void mailScreenRegistersTheDeviceWithTheMailServer() throws Exception {
		LoginActivity login = login("alice@localhost");
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MailManagerActivity.class, shadowOf(login).getNextStartedActivity()).create();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());

		runGcmService(app);
		waitFor(() -> GcmUtils.isRegisteredOnServer(app));
		assertEquals(regId, mail.pushDevice("alice@localhost"));
	}

	/** A push as Google's service delivers it to the app's receiver. */
	static void push(Application app, String user, String sender, String text) throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("id", UserNameHasher.hash(user))
				.putExtra("message", base64(sender) + ";" + base64(text)));
		shadowOf(Looper.getMainLooper()).idle();
		runGcmService(app);
	}

	static String base64(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** The text of the messenger's notification. */
	static String chatNotice(ShadowNotificationManager notifications) {
		return shadowOf(notifications.getNotification(12345)).getContentText().toString().trim();
	}

	@Test
	public void pushForTheLoggedInAccountRaisesTheChatNotification() throws Exception {
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		login("carol@localhost");
		Application app = RuntimeEnvironment.getApplication();
		DubuMessengerApplication.getDataStore(app).customServer = "127.0.0.1";
		XmppConnection.instance = null;
		ServiceController<DubuMessengerService> service = Robolectric.buildService(DubuMessengerService.class).create().startCommand(0, 1);
		idleUntil(() -> XmppConnection.instance != null && XmppConnection.instance.isConnected());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		push(app, "bob@localhost", "carol@localhost", "for bob");
		TestSupport.idleFor(500);
		assertEquals(0, notifications.size());

		push(app, "carol@localhost", "bob@localhost", "hello carol");
		idleUntil(() -> notifications.getNotification(12345) != null);
		assertEquals("bob@localhost: hello carol", chatNotice(notifications));

		// in a new process the account comes back from the saved login
		((DubuApplication) app).setAccountInfo(null);
		push(app, "carol@localhost", "bob@localhost", "hello again");
		idleUntil(() -> "bob@localhost: hello again".equals(chatNotice(notifications)));
		service.destroy();
	}
}
