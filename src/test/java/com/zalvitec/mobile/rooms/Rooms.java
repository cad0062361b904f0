package com.zalvitec.mobile.rooms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A plain Smack room member (bob, carol) that joins the rooms it is invited to, with the app's Base64 nickname. */
final class Rooms {

	static final String CAROL = "carol@localhost";
	static final String SUFFIX = "@conference.localhost";

	final XMPPConnection connection;
	final Map<String, MultiUserChat> joined = new ConcurrentHashMap<String, MultiUserChat>();
	final PacketCollector messages;

	Rooms(String user) throws Exception {
		connection = Xmpp.plain(user, "peer8");
		RosterEntry alice = connection.getRoster().getEntry(Xmpp.ALICE);
		if (alice == null || alice.getType() != ItemType.both)
			Xmpp.peer(user).disconnect();
		messages = connection.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		MultiUserChat.addInvitationListener(connection, (conn, room, inviter, reason, password, message) -> {
			try {
				join(room);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Joins the room as "jid/peer" in Base64, as the app names occupants. */
	MultiUserChat join(String room) throws Exception {
		MultiUserChat chat = new MultiUserChat(connection, room);
		chat.join(StringUtils.encodeBase64(StringUtils.parseBareAddress(connection.getUser()) + "/peer8"));
		joined.put(room, chat);
		return chat;
	}

	/** alice logged in through the login screen (the chat screen reads her mail settings), then the messenger service. */
	static ServiceController<DubuMessengerService> connect() throws Exception {
		TestSupport.startMailServer();
		TestSupport.login(Xmpp.ALICE);
		// own resources: other developers' tests log alice, bob and carol in at the same time
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_resource", "dubuMobIMC8").commit();
		return Xmpp.connect();
	}

	/** The chat screen has bound both binders. */
	static boolean bound() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() >= 2;
	}

	/** A name no other run has used: issue 8's rooms. */
	static String roomName(String job) {
		return "issue8" + job + System.nanoTime();
	}

	/** The members stored for the room in groups_chat, empty without a row. */
	static Set<String> members(ContentResolver resolver, String room) {
		try (Cursor c = resolver.query(RosterProvider.groupsChatUri, null, "room_id=?", new String[] { room }, null)) {
			return c != null && c.moveToFirst() ? new HashSet<String>(Arrays.asList(c.getString(c.getColumnIndex("chat_members")).split(",")))
					: new HashSet<String>();
		}
	}

	/** Waits until groups_chat holds the users for the room. */
	static void waitForMembers(ContentResolver resolver, String room, String... users) throws Exception {
		Xmpp.waitFor(() -> members(resolver, room).containsAll(Arrays.asList(users)));
	}
}
