package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.mail.MailSupport.stored;
import static com.zalvitec.mobile.mail.MailSupport.subjects;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.stub.mailserver.MailServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest extends WithMailServer {

	@Test
	public void mailsLandAndChangesTravelBothWays() {
		login("alice@localhost");
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]", subjects(stored("Inbox")).toString());

		// starred while offline: the change waits as a revision and the next sync pushes it
		ConnectivityManager cm = (ConnectivityManager) MailSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MessageInfo budget = stored("Inbox").get(2);
		MailSupport.messages().updateMessageAttributes(Collections.singletonList(budget), MailSupport.folder("Inbox"),
				1, 2, 0, false, MailSupport.app().getAccountInfo(), false);
		shadowOf(cm).setActiveNetworkInfo(network);

		JsonObject alice = mail.account("alice@localhost");
		mail.store.remove(alice, mail.store.mail(alice, 2));
		MailSupport.syncMails("Inbox");
		assertEquals(2, mail.store.mail(alice, 1).get("rank").getAsInt());
		assertEquals("[Release notes, Budget meeting]", subjects(stored("Inbox")).toString());
		assertEquals(2, (int) stored("Inbox").get(1).getStar());
	}
}
