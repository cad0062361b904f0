package com.zalvitec.mobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/** adding carol to the chat with bob creates and configures a room, both are invited and join; groups_chat holds them. */
	@Test
	public void addingAContactToAChatCreatesARoom() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("a"), room = name + Rooms.SUFFIX;
		Xmpp.bindScreens(service, Xmpp.BOB, room);
		ActivityController<MessengerManagerActivity> screen = Robolectric.buildActivity(MessengerManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessengerManagerActivity.class).putExtra("jid", Xmpp.BOB)).setup();
		Xmpp.waitFor(Rooms::bound);
		screen.newIntent(new Intent().putExtra("jid", Rooms.CAROL).putExtra("room", name));
		Rooms.waitForJoined(service.get().getContentResolver(), room, bob, carol);
	}

	/** From the address book: "start chat" with bob and carol creates the room and both join. */
	@Test
	public void startingAChatWithSeveralContactsCreatesARoom() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("b"), room = name + Rooms.SUFFIX;
		Rooms.startChat(service, name, Xmpp.BOB + "," + Rooms.CAROL);
		Rooms.waitForJoined(service.get().getContentResolver(), room, bob, carol);
	}

	/** picking carol in the room with bob invites her; she joins and is added to the room's members. */
	@Test
	public void invitesMoreMembers() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("c"), room = name + Rooms.SUFFIX;
		ActivityController<MessengerManagerActivity> screen = Rooms.startChat(service, name, Xmpp.BOB);
		Xmpp.waitFor(() -> bob.joined.containsKey(room));
		assertTrue(!carol.joined.containsKey(room));
		screen.newIntent(new Intent().putExtra("jid", Rooms.CAROL).putExtra("room", name));
		Rooms.waitForJoined(service.get().getContentResolver(), room, bob, carol);
	}

	/** alice's message reaches bob and carol, her row counts the two who have not displayed it; her screen shows it and bob's. */
	@Test
	public void sendsAndReceivesInARoom() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		ContentResolver resolver = service.get().getContentResolver();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("d"), room = name + Rooms.SUFFIX, nonce = Long.toString(System.nanoTime());
		MessengerManagerActivity screen = Rooms.startChat(service, name, Xmpp.BOB + "," + Rooms.CAROL).get();
		Rooms.waitForJoined(resolver, room, bob, carol);

		((EditText) screen.findViewById(R.id.mess_manager_chat_edit_text)).setText("hello " + nonce);
		screen.findViewById(R.id.mess_manager_chat_add_layout).performClick();
		assertEquals("hello " + nonce, Rooms.next(bob, room).getBody().trim());
		assertEquals("hello " + nonce, Rooms.next(carol, room).getBody().trim());
		try (Cursor row = resolver.query(ChatProvider.CONTENT_URI, null, "group_chat=? AND from_me=1", new String[] { room }, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(2, row.getInt(row.getColumnIndex("num_unread")));
		}

		bob.joined.get(room).sendMessage("hi all " + nonce);
		Xmpp.waitFor(() -> Rooms.messages(screen).contains("hi all " + nonce));
		assertTrue(Rooms.messages(screen).contains("hello " + nonce));
	}

	/** carol leaving shows a notice on alice's screen and leaves the room's members; the participants list names bob. */
	@Test
	public void showsJoinAndLeaveNoticesAndParticipants() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		ContentResolver resolver = service.get().getContentResolver();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("e"), room = name + Rooms.SUFFIX;
		MessengerManagerActivity screen = Rooms.startChat(service, name, Xmpp.BOB + "," + Rooms.CAROL).get();
		Rooms.waitForJoined(resolver, room, bob, carol);

		carol.joined.get(room).leave();
		Xmpp.waitFor(() -> Rooms.messages(screen).contains(screen.getString(R.string.left_group)));
		Xmpp.waitFor(() -> !Rooms.members(resolver, room).contains(Rooms.CAROL));
		screen.showParticipants();
		String participants = Rooms.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(participants, participants.contains("bob"));
		assertTrue(participants, !participants.contains("carol"));
	}

	/** exit from the room's screen removes the room's row and its messages, and leaves the room: bob no longer sees alice. */
	@Test
	public void leavesARoom() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		ContentResolver resolver = service.get().getContentResolver();
		Rooms bob = new Rooms("bob");
		String name = Rooms.roomName("f"), room = name + Rooms.SUFFIX;
		MessengerManagerActivity screen = Rooms.startChat(service, name, Xmpp.BOB).get();
		Rooms.waitForJoined(resolver, room, bob);
		bob.joined.get(room).sendMessage("bye");
		Xmpp.waitFor(() -> Rooms.rows(resolver, room) == 1);

		screen.showExitDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
		Xmpp.waitFor(() -> Rooms.rows(resolver, room) == 0 && Rooms.members(resolver, room).isEmpty());
		assertTrue(screen.isFinishing());
		String alice = room + "/" + StringUtils.encodeBase64(Xmpp.ALICE + "/dubuMobIMC8");
		Xmpp.waitFor(() -> bob.joined.get(room).getOccupant(alice) == null);
	}

	/** bob's invitation makes the app join his room; groups_chat holds its members. */
	@Test
	public void joinsARoomItIsInvitedTo() throws Exception {
		ServiceController<DubuMessengerService> service = Rooms.connect();
		Rooms bob = new Rooms("bob");
		String room = Rooms.roomName("g") + Rooms.SUFFIX;
		MultiUserChat chat = bob.join(room);
		chat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		chat.invite(Xmpp.ALICE, "");
		String alice = StringUtils.encodeBase64(Xmpp.ALICE + "/dubuMobIMC8");
		Xmpp.waitFor(() -> chat.getOccupant(room + "/" + alice) != null);
		Rooms.waitForMembers(service.get().getContentResolver(), room, Xmpp.BOB, Xmpp.ALICE);
	}
}
