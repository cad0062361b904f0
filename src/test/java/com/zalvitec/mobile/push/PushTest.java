package com.zalvitec.mobile.push;

import static com.zalvitec.mobile.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.GCMIntentService;
import com.zalvitec.mobile.utils.GcmUtils;
import com.zalvitec.stub.mailserver.MailServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private MailServer mail;

	@Before
	public void startServer() throws Exception {
		mail = TestSupport.startMailServer();
	}

	@After
	public void stopServer() {
		mail.stop();
	}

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
}
