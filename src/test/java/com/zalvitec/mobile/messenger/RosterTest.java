package com.zalvitec.mobile.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.XMPPRosterService;
import com.zalvitec.mobile.messenger.service.XMPPRosterServiceStub;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {

	/** bob's presence per resource and his vCard avatar and profile reach alice's tables. */
	@Test
	public void rosterPresenceAndAvatarLandInProviders() throws Exception {
		final XMPPConnection bob = Xmpp.peer("bob");
		final byte[] avatar = new byte[64];
		new Random().nextBytes(avatar);
		VCard card = new VCard();
		card.setField("FN", "Bob Builder");
		card.setPhoneWork("VOICE", "555-0100");
		card.setPhoneWork("FAX", "555-0199");
		card.setAvatar(avatar);
		card.save(bob);
		// alice's roster holds bob alone: at its first load the app looks up each contact's vCard, 7 s apart
		XMPPConnection alice = Xmpp.plain("alice", "setup2");
		for (RosterEntry entry : alice.getRoster().getEntries())
			if (!Xmpp.BOB.equals(entry.getUser())) {
				RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), null);
				item.setItemType(RosterPacket.ItemType.remove);
				Xmpp.setRosterItem(alice, item);
			}
		Xmpp.quit(alice);
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		// bob announces his photo (XEP-0153) and comes online on the mobile resource as well
		Presence presence = new Presence(Presence.Type.available);
		DefaultPacketExtension update = new DefaultPacketExtension("x", "vcard-temp:x:update");
		update.setValue("photo", Integer.toHexString(new Random().nextInt()));
		presence.addExtension(update);
		bob.sendPacket(presence);
		XMPPConnection bobMobile = Xmpp.plain("bob", "dubuMobIMC");
		int available = PresenceMode.available.ordinal();
		Xmpp.waitFor(() -> Xmpp.rosterStatus(resolver, Xmpp.BOB, "status_mode") == available
				&& Xmpp.rosterStatus(resolver, Xmpp.BOB, "status_mode_mobile") == available);
		assertEquals(PresenceMode.offline.ordinal(), Xmpp.rosterStatus(resolver, Xmpp.BOB, "status_mode_web"));

		// the profile as the profile popup reads it, the avatar as the screens load it
		Xmpp.waitFor(() -> {
			try (Cursor c = resolver.query(RosterProvider.rosterProfileUri, null, "", new String[] { Xmpp.BOB }, null)) {
				return c.moveToFirst() && "Bob Builder".equals(c.getString(c.getColumnIndex("full_name")));
			}
		});
		try (Cursor c = resolver.query(RosterProvider.rosterProfileUri, null, "", new String[] { Xmpp.BOB }, null)) {
			c.moveToFirst();
			assertEquals("555-0100", c.getString(c.getColumnIndex("company_tel")));
			assertEquals("555-0199", c.getString(c.getColumnIndex("company_fax")));
		}
		Uri file = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + Xmpp.BOB);
		try (InputStream in = resolver.openInputStream(file)) {
			assertArrayEquals(avatar, in.readAllBytes());
		}
		service.destroy();
		Xmpp.quit(bobMobile);
		Xmpp.quit(bob);
	}

	/** roster calls through the roster binder reach the server (seen from another alice session). */
	@Test
	public void rosterBinderCallsReachServer() throws Exception {
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		XMPPRosterService binder = XMPPRosterServiceStub.asInterface(service.get().onBind(new Intent(Xmpp.SERVICE)));
		final Roster server = Xmpp.plain("alice", "view").getRoster();
		final String carol = "carol@localhost";
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// carol is online and answers subscriptions (ejabberd refuses roster sets that carry Smack 3.2.1's "ask")
		XMPPConnection carolSession = Xmpp.plain("carol", "peer");
		Xmpp.waitFor(() -> server.getEntry(carol) == null || server.getEntry(carol).getStatus() == null);
		binder.removeContact(carol);
		Xmpp.waitFor(() -> server.getEntry(carol) == null && Xmpp.rosterStatus(resolver, carol, "_id") == -1);

		// added into a new group, renamed, moved to new groups, removed
		binder.addContact(carol, "Carol", "Friends");
		Xmpp.waitFor(() -> server.getEntry(carol) != null && server.getEntry(carol).getStatus() == null
				&& groups(server.getEntry(carol)).equals("Friends"));
		assertEquals("Carol", server.getEntry(carol).getName());
		// the app's own roster holds carol's answer (no pending "ask") once its table shows her online:
		// the server sends her presence after that roster push
		int available = PresenceMode.available.ordinal();
		Xmpp.waitFor(() -> Xmpp.rosterStatus(resolver, carol, "status_mode") == available);
		binder.updateGroup(carol, "Caroline");
		Xmpp.waitFor(() -> "Caroline".equals(server.getEntry(carol).getName()));
		binder.renameContact(carol, "Work");
		Xmpp.waitFor(() -> groups(server.getEntry(carol)).equals("Work"));
		binder.moveContact(carol, "Team");
		Xmpp.waitFor(() -> groups(server.getEntry(carol)).equals("Team"));
		binder.removeContact(carol);
		Xmpp.waitFor(() -> server.getEntry(carol) == null);
		service.destroy();
		Xmpp.quit(carolSession);
	}

	private static String groups(RosterEntry entry) {
		StringBuilder names = new StringBuilder();
		for (RosterGroup group : entry.getGroups())
			names.append(names.length() > 0 ? "," : "").append(group.getName());
		return names.toString();
	}
}
