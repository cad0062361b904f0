package com.zalvitec.mobile.settings;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.mail.MailSupport.stored;
import static com.zalvitec.mobile.mail.MailSupport.subjects;
import static com.zalvitec.mobile.settings.SettingsSupport.loginKept;
import static com.zalvitec.mobile.settings.SettingsSupport.run;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.ZalviTecService;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.mail.action.MailSyncManager;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.TimelySyncMailService;
import com.zalvitec.mobile.service.impl.mail.DubuSyncMailService;
import com.zalvitec.stub.mailserver.MailServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sync interval chosen in settings starts the background sync of the default folder. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends WithMailServer {

	@Before
	public void startWithoutSyncManager() throws Exception {
		// the sync manager lives as long as the process: start without one, as a new process would
		Field manager = MailSyncManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	@Test
	public void newMailOfTheDefaultFolderIsFetchedInTheBackground() {
		loginKept("alice@localhost");
		DubuApplication app = DubuApplication.getInstance();
		Intent bind = new Intent(app, DubuSyncMailService.class);
		DubuSyncMailService service = Robolectric.buildService(DubuSyncMailService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		run(ZalviTecService.class);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		pickSync(settings, R.id.popup_sync_5_mins);
		idleUntil(() -> syncThread() != null && syncThread().getState() == Thread.State.TIMED_WAITING);
		Thread sync = syncThread();

		// new mail while the sync thread sleeps its 5 minutes; the timed service's next run cuts
		// the sleep short
		JsonObject alice = mail.account("alice@localhost");
		JsonObject fresh = mail.store.mail(alice, 3).deepCopy();
		fresh.addProperty("subject", "Quarterly report");
		fresh.addProperty("messageId", "<m9@localhost>");
		fresh.addProperty("date", fresh.get("date").getAsLong() + 60000);
		mail.store.add(alice, "Inbox", fresh);
		run(TimelySyncMailService.class);
		idleUntil(() -> subjects(stored("Inbox")).contains("Quarterly report"));

		pickSync(settings, R.id.popup_sync_none);
		idleUntil(() -> !sync.isAlive());
	}

	private static void pickSync(SettingsActivity settings, int row) {
		settings.findViewById(R.id.drop_down_sync_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	/** The background sync thread, while it waits between passes (a pass renames it). */
	private static Thread syncThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Synchronize Mail in service")) {
				return t;
			}
		}
		return null;
	}
}
