package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailFoldersTest extends WithMailServer {

	@Test
	public void folderTreeLandsAndRemovedFolderGoes() {
		login("alice@localhost");
		Robolectric.buildActivity(MailBoxMoveToActivity.class).setup();
		idleUntil(() -> MailSupport.folderPaths().size() == 5);
		assertEquals("[Inbox, Inbox.Draft, Inbox.Sent, Inbox.Trash, Inbox.Work]", MailSupport.folderPaths().toString());
		assertEquals(Long.valueOf(101), MailSupport.folder("Inbox.Work").getParentId());

		mail.account("alice@localhost").getAsJsonArray("folders").remove(4);
		// a folder type of 10 or more is left out alone, the rest of the tree still lands
		mail.account("alice@localhost").getAsJsonArray("folders")
				.add(JsonParser.parseString("{\"id\": 106, \"path\": \"Inbox.Spam\", \"type\": 10}"));
		// a sync asked for while the last one still runs is skipped: ask again until one runs
		idleUntil(() -> Robolectric.buildActivity(MailBoxMoveToActivity.class).setup() != null
				&& MailSupport.folderPaths().size() == 4);
		assertEquals("[Inbox, Inbox.Draft, Inbox.Sent, Inbox.Trash]", MailSupport.folderPaths().toString());
	}
}
