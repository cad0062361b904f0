package com.zalvitec.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.AppLauncher;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.messenger.model.PresenceMode;

import java.io.File;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	private final MainSupport main = new MainSupport();

	@After
	public void close() {
		main.close();
	}

	/** Job 1: messages from bob and carol show as two conversations; tapping one opens its chat. */
	@Test
	public void conversationsShowAndOpenTheirChat() throws Exception {
		MailManagerActivity screen = main.open();
		XMPPConnection bob = Xmpp.peer("bob");
		XMPPConnection carol = Xmpp.peer("carol");
		String nonce = Long.toString(System.nanoTime() % 100000);
		send(bob, "Lunch at noon? " + nonce);
		Xmpp.waitFor(() -> main.row("bob@localhost") != null);
		send(carol, "Report is ready " + nonce);
		send(carol, "See you " + nonce);
		Xmpp.waitFor(() -> main.row("carol@localhost") != null
				&& text(main.row("carol@localhost"), R.id.mail_list_from).equals("See you " + nonce));
		AppLauncher.save(screen.getWindow().getDecorView(), new File("target/main"));

		View carolRow = main.row("carol@localhost");
		assertEquals("2", text(carolRow, R.id.chat_msg_unread));
		assertFalse(text(carolRow, R.id.mail_list_date).isEmpty());
		assertEquals(View.GONE, carolRow.findViewById(R.id.chat_group_img).getVisibility());
		main.row("bob@localhost").performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob@localhost", chat.getStringExtra("jid"));
		bob.disconnect();
		carol.disconnect();
	}

	/** Job 2: the drawer opens on alice's roster groups by tab, with presence; search filters; a contact opens its chat. */
	@Test
	public void contactDrawerListsSearchesAndOpensChats() throws Exception {
		XMPPConnection bob = Xmpp.peer("bob");
		XMPPConnection carol = Xmpp.peer("carol");
		XMPPConnection alice = Xmpp.plain("alice", "setup5");
		group(alice, Xmpp.BOB, "PAB\\Friends5");
		group(alice, "carol@localhost", "CAB\\Sales5");
		alice.disconnect();
		MailManagerActivity screen = main.open();
		screen.findViewById(R.id.mail_listmsg_btn).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());

		ListView contacts = screen.findViewById(R.id.menu_slide_contact_list);
		Xmpp.waitFor(() -> item(contacts, "Friends5") >= 0);
		contacts.performItemClick(null, item(contacts, "Friends5"), 0);
		Xmpp.waitFor(() -> item(contacts, Xmpp.BOB) >= 0);
		ContactInfo bobInfo = (ContactInfo) contacts.getItemAtPosition(item(contacts, Xmpp.BOB));
		assertEquals(PresenceMode.available.ordinal(), bobInfo.getStatus());
		assertEquals(-1, item(contacts, "Sales5"));

		screen.findViewById(R.id.addressbook_tab_company).performClick();
		Xmpp.waitFor(() -> item(contacts, "Sales5") >= 0);
		assertEquals(-1, item(contacts, "Friends5"));

		screen.findViewById(R.id.addressbook_tab_personal).performClick();
		((EditText) screen.findViewById(R.id.contact_search_edit)).setText("bo");
		assertEquals(1, contacts.getCount());
		contacts.performItemClick(null, 0, 0);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(Xmpp.BOB, chat.getStringExtra("jid"));
		bob.disconnect();
		carol.disconnect();
	}

	/** Job 3: a row's long-press menu opens, renames, mutes and deletes the chat. */
	@Test
	public void chatRowActions() throws Exception {
		MailManagerActivity screen = main.open();
		XMPPConnection bob = Xmpp.peer("bob");
		send(bob, "ping " + System.nanoTime());
		Xmpp.waitFor(() -> main.row(Xmpp.BOB) != null);

		main.option(Xmpp.BOB, R.id.option_1);
		assertEquals(Xmpp.BOB, shadowOf(screen).getNextStartedActivity().getStringExtra("jid"));

		main.option(Xmpp.BOB, R.id.option_2);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Bobby");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Xmpp.waitFor(() -> text(main.row(Xmpp.BOB), R.id.mail_list_subject).equals("Bobby"));
		assertEquals("Bobby", new ConversationNameStore(screen).getConversationName(Xmpp.BOB));

		assertTrue(new SoundPreferences(screen).isSoundEnabled(Xmpp.BOB));
		main.option(Xmpp.BOB, R.id.option_4);
		assertFalse(new SoundPreferences(screen).isSoundEnabled(Xmpp.BOB));
		main.row(Xmpp.BOB).performLongClick();
		TextView soundRow = ShadowDialog.getLatestDialog().findViewById(R.id.option_4).findViewById(R.id.popup_menu_title);
		assertEquals(screen.getString(R.string.acc_option_turnon_sound), soundRow.getText().toString());

		main.option(Xmpp.BOB, R.id.option_3);
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
		Xmpp.waitFor(() -> main.row(Xmpp.BOB) == null);
		try (Cursor c = screen.getContentResolver().query(ChatProvider.CONTENT_URI, null, "jid=?", new String[] { Xmpp.BOB }, null)) {
			assertEquals(0, c.getCount());
		}
		bob.disconnect();
	}

	/** Puts the contact in alice's roster group (and leaves it in its others). */
	private static void group(XMPPConnection alice, String jid, String name) throws Exception {
		Roster roster = alice.getRoster();
		RosterGroup group = roster.getGroup(name) != null ? roster.getGroup(name) : roster.createGroup(name);
		if (group.getEntry(jid) == null) {
			group.addEntry(roster.getEntry(jid));
		}
	}

	/** The position of the drawer's item with that name (group) or JID (contact), or -1. */
	private static int item(ListView list, String key) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof GroupInfo && key.equals(((GroupInfo) item).getName())
					|| item instanceof ContactInfo && key.equals(((ContactInfo) item).getEmail())) {
				return i;
			}
		}
		return -1;
	}

	private static void send(XMPPConnection from, String text) {
		Message message = new Message(Xmpp.ALICE, Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
