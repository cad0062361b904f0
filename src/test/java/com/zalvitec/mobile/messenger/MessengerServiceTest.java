package com.zalvitec.mobile.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

	/** log in with the first presence, ping, drop and regain the network, stop. */
	@Test
	public void connectsPingsReconnectsAndStops() throws Exception {
		final DubuMessengerApplication app = Xmpp.login();
		final XMPPConnection bob = Xmpp.peer("bob");
		ServiceController<DubuMessengerService> controller = Robolectric.buildService(DubuMessengerService.class).create();
		XmppRosterAdapter roster = Xmpp.roster(controller);
		final Xmpp.Listener listener = new Xmpp.Listener();
		roster.registerCallback(listener);
		roster.connect();
		Xmpp.waitFor(() -> Boolean.TRUE.equals(listener.connected));
		assertEquals(Xmpp.ALICE, roster.getLocalJid());
		Xmpp.waitFor(() -> bob.getRoster().getPresenceResource(Xmpp.ALICE + "/dubuMobIMC").isAvailable());

		// the keep-alive alarm pings; the server's answer cancels the pong timeout
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		app.sendBroadcast(new Intent("com.zalvitec.mobile.messenger.PING_ALARM"));
		Xmpp.waitFor(() -> alarms.getScheduledAlarms().stream().noneMatch(a -> a.operation != null && shadowOf(a.operation).getSavedIntent().getAction().endsWith("PONG_TIMEOUT_ALARM")));

		// the network goes and comes back: DubuBroadcastReceiver tells the service
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		controller.withIntent(Xmpp.startedService(app)).startCommand(0, 2);
		Xmpp.waitFor(() -> !bob.getRoster().getPresenceResource(Xmpp.ALICE + "/dubuMobIMC").isAvailable());
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		controller.withIntent(Xmpp.startedService(app)).startCommand(0, 3);
		Xmpp.waitFor(() -> bob.getRoster().getPresenceResource(Xmpp.ALICE + "/dubuMobIMC").isAvailable());
		Xmpp.waitFor(() -> Boolean.TRUE.equals(listener.connected));

		// bob is online in alice's roster until the service stops
		Xmpp.waitFor(() -> Xmpp.rosterStatus(app.getContentResolver(), Xmpp.BOB, "status_mode") > PresenceMode.offline.ordinal());
		controller.destroy();
		assertEquals(PresenceMode.offline.ordinal(), Xmpp.rosterStatus(app.getContentResolver(), Xmpp.BOB, "status_mode"));
		Xmpp.waitFor(() -> !bob.getRoster().getPresenceResource(Xmpp.ALICE + "/dubuMobIMC").isAvailable());
		assertFalse(listener.connected);
		Xmpp.quit(bob);
	}

	/** A ping left unanswered drops the connection; the retry alarm the service sets connects again. */
	@Test
	public void pingTimeoutDisconnectsAndRetryAlarmReconnects() throws Exception {
		ServiceController<DubuMessengerService> controller = Xmpp.connect();
		DubuMessengerService service = controller.get();
		final Xmpp.Listener listener = new Xmpp.Listener();
		Xmpp.roster(controller).registerCallback(listener);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));

		// the pong timeout alarm goes off (no answer came in time)
		service.sendBroadcast(new Intent("com.zalvitec.mobile.messenger.PONG_TIMEOUT_ALARM"));
		Xmpp.waitFor(() -> Boolean.FALSE.equals(listener.connected));
		assertTrue(listener.wanted);
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertEquals("com.zalvitec.mobile.messenger.RECONNECT_ALARM", shadowOf(retry.operation).getSavedIntent().getAction());
		retry.operation.send();
		Xmpp.waitFor(() -> Boolean.TRUE.equals(listener.connected));
		controller.destroy();
	}
}
