package com.zalvitec.mobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
			Xmpp.quit(Xmpp.peer(user));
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

	/** The chat screen as the address book's "start chat" opens it for the comma list of members, bound to the service. */
	static ActivityController<MessengerManagerActivity> startChat(ServiceController<DubuMessengerService> service, String name,
			String members) throws Exception {
		Xmpp.bindScreens(service, name + SUFFIX);
		Activity book = Robolectric.buildActivity(Activity.class).create().get();
		MessengerManagerActivity.startWithSharedRoom(book, new Intent(), members, name);
		ActivityController<MessengerManagerActivity> screen = Robolectric.buildActivity(MessengerManagerActivity.class,
				shadowOf(book).getNextStartedActivity()).setup();
		Xmpp.waitFor(Rooms::bound);
		return screen;
	}

	/** The text of every row of the chat screen's message list. */
	static String messages(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.contact_list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), text);
		return text.toString();
	}

	static void collect(View view, StringBuilder text) {
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	/** The text of every TextView under view. */
	static String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	/** The next room message with a body the member got from the room (the room's subject has none). */
	static Message next(Rooms member, String room) throws Exception {
		Message message = Xmpp.next(member.messages);
		while (message.getBody() == null)
			message = Xmpp.next(member.messages);
		assertEquals(room, StringUtils.parseBareAddress(message.getFrom()));
		return message;
	}

	/** The number of chat rows of the room. */
	static int rows(ContentResolver resolver, String room) {
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" }, "group_chat=?", new String[] { room }, null)) {
			return c.getCount();
		}
	}

	/** The chat screen has bound both binders. */
	static boolean bound() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() >= 2;
	}

	/** A room name no other run has used. */
	static String roomName(String kind) {
		return "room" + kind + System.nanoTime();
	}

	/** The members stored for the room in groups_chat, empty without a row. */
	static Set<String> members(ContentResolver resolver, String room) {
		try (Cursor c = resolver.query(RosterProvider.groupsChatUri, null, "room_id=?", new String[] { room }, null)) {
			return c != null && c.moveToFirst() ? new HashSet<String>(Arrays.asList(c.getString(c.getColumnIndex("chat_members")).split(",")))
					: new HashSet<String>();
		}
	}

	/** Waits until the members have joined the room and groups_chat holds them. */
	static void waitForJoined(ContentResolver resolver, String room, Rooms... members) throws Exception {
		Xmpp.waitFor(() -> Arrays.stream(members).allMatch(m -> m.joined.containsKey(room)));
		waitForMembers(resolver, room, Arrays.stream(members).map(m -> StringUtils.parseBareAddress(m.connection.getUser()))
				.toArray(String[]::new));
	}

	/** Waits until groups_chat holds the users for the room. */
	static void waitForMembers(ContentResolver resolver, String room, String... users) throws Exception {
		Xmpp.waitFor(() -> members(resolver, room).containsAll(Arrays.asList(users)));
	}
}
