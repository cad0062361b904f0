package com.zalvitec.mobile.settings;

import static com.zalvitec.mobile.settings.SettingsSupport.loginKept;
import static com.zalvitec.mobile.settings.SettingsSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.ZalviTecService;
import com.zalvitec.mobile.messenger.service.DubuBroadcastReceiver;
import com.zalvitec.mobile.service.impl.TimelySyncMailService;
import com.zalvitec.stub.mailserver.MailServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The boot and connectivity broadcasts the manifest registers, received with a kept login. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends WithMailServer {

	private DubuApplication app;

	/** Sends the broadcast and gives the services it started, as "Class" or "Class:action". */
	private List<String> broadcast(Intent intent) {
		int before = shadowOf(app).getAllStartedServices().size();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<>();
		for (Intent i : shadowOf(app).getAllStartedServices().subList(before, shadowOf(app).getAllStartedServices().size())) {
			started.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + (i.getAction() == null ? "" : ":" + i.getAction()));
		}
		return started;
	}

	private Intent connectivity(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
	}

	@Test
	public void bootAndConnectivityStartTheirServices() {
		loginKept("alice@localhost");
		app = DubuApplication.getInstance();

		assertEquals("[ZalviTecService, DubuMessengerService:reconnect]", broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
		run(ZalviTecService.class);
		assertTrue(app.isServiceRunning(TimelySyncMailService.class.getName()));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("connstartup", false).commit();
		assertEquals("[ZalviTecService]", broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("connstartup", true).commit();

		// the messenger service records the network it starts on
		DubuBroadcastReceiver.initNetworkStatus(app);
		assertEquals("[DubuMessengerService:ping, DubuMailService]", broadcast(connectivity(true)).toString());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("[DubuMessengerService:disconnect]", broadcast(connectivity(false)).toString());
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("[DubuMessengerService:reconnect, DubuMailService]", broadcast(connectivity(true)).toString());
	}
}
