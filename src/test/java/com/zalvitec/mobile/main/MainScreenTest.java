package com.zalvitec.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.AppLauncher;
import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.DubuMailSplashActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.mail.adapter.MailEditListAdapter;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	private final MainSupport main = new MainSupport();

	@After
	public void close() {
		main.close();
	}

	/** messages from bob and alice show as two conversations; tapping one opens its chat. */
	@Test
	public void conversationsShowAndOpenTheirChat() throws Exception {
		MailManagerActivity screen = main.open();
		XMPPConnection bob = MainSupport.peer("bob");
		XMPPConnection alice = MainSupport.peer("alice");
		String nonce = Long.toString(System.nanoTime() % 100000);
		send(bob, "Lunch at noon? " + nonce);
		Xmpp.waitFor(() -> main.row("bob@localhost") != null);
		send(alice, "Report is ready " + nonce);
		send(alice, "See you " + nonce);
		Xmpp.waitFor(() -> main.row(Xmpp.ALICE) != null
				&& text(main.row(Xmpp.ALICE), R.id.mail_list_from).equals("See you " + nonce));
		AppLauncher.save(screen.getWindow().getDecorView(), new File("target/main"));

		View aliceRow = main.row(Xmpp.ALICE);
		assertEquals("2", text(aliceRow, R.id.chat_msg_unread));
		assertFalse(text(aliceRow, R.id.mail_list_date).isEmpty());
		assertEquals(View.GONE, aliceRow.findViewById(R.id.chat_group_img).getVisibility());
		main.row("bob@localhost").performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob@localhost", chat.getStringExtra("jid"));
		Xmpp.quit(bob);
		Xmpp.quit(alice);
	}

	/** the drawer opens on carol's roster groups by tab, with presence; search filters; a contact opens its chat. */
	@Test
	public void contactDrawerListsSearchesAndOpensChats() throws Exception {
		XMPPConnection bob = MainSupport.peer("bob");
		XMPPConnection alice = MainSupport.peer("alice");
		XMPPConnection carol = Xmpp.plain("carol", "setup5");
		group(carol, Xmpp.BOB, "PAB\\Friends5");
		group(carol, Xmpp.ALICE, "CAB\\Sales5");
		Xmpp.quit(carol);
		MailManagerActivity screen = main.open();
		screen.findViewById(R.id.mail_listmsg_btn).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());

		ListView contacts = screen.findViewById(R.id.menu_slide_contact_list);
		Xmpp.waitFor(() -> item(contacts, "Friends5") >= 0);
		contacts.performItemClick(null, item(contacts, "Friends5"), 0);
		Xmpp.waitFor(() -> item(contacts, Xmpp.BOB) >= 0);
		Xmpp.waitFor(() -> ((ContactInfo) contacts.getItemAtPosition(item(contacts, Xmpp.BOB))).getStatus()
				== PresenceMode.available.ordinal());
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
		Xmpp.quit(bob);
		Xmpp.quit(alice);
	}

	/** a row's long-press menu opens, renames, mutes and deletes the chat. */
	@Test
	public void chatRowActions() throws Exception {
		MailManagerActivity screen = main.open();
		XMPPConnection bob = MainSupport.peer("bob");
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
		Xmpp.quit(bob);
	}

	/** in edit mode each conversation's delete button removes it; Cancel leaves edit mode. */
	@Test
	public void editModeDeletesConversations() throws Exception {
		MailManagerActivity screen = main.open();
		XMPPConnection bob = MainSupport.peer("bob");
		XMPPConnection alice = MainSupport.peer("alice");
		send(bob, "one");
		send(alice, "two");
		Xmpp.waitFor(() -> main.row(Xmpp.BOB) != null && main.row(Xmpp.ALICE) != null);

		Button edit = screen.findViewById(R.id.chat_edit_btn);
		edit.performClick();
		assertTrue(screen.getListController().getAdapter() instanceof MailEditListAdapter);
		assertEquals(screen.getString(R.string.common_button_cancel), edit.getText().toString());
		for (String jid : new String[] { Xmpp.BOB, Xmpp.ALICE }) {
			Xmpp.waitFor(() -> main.row(jid) != null);
			main.row(jid).findViewById(R.id.item_delete_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
			Xmpp.waitFor(() -> main.row(jid) == null);
			try (Cursor c = screen.getContentResolver().query(ChatProvider.CONTENT_URI, null, "jid=?", new String[] { jid }, null)) {
				assertEquals(0, c.getCount());
			}
		}
		edit.performClick();
		assertFalse(screen.getListController().getAdapter() instanceof MailEditListAdapter);
		assertEquals(screen.getString(R.string.common_button_edit), edit.getText().toString());
		Xmpp.quit(bob);
		Xmpp.quit(alice);
	}

	/** the compose button opens the address book; the options menu and the drawer's settings row open the settings. */
	@Test
	public void composeAndSettingsOpenTheirScreens() throws Exception {
		MailManagerActivity screen = main.open();
		screen.findViewById(R.id.mail_list_compose_btn).performClick();
		assertEquals(AddressBookActivity.class.getName(), TestSupport.nextStarted(screen));
		shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).clickMenuItem(R.id.mail_list_menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.mail_listmsg_btn).performClick();
		screen.findViewById(R.id.mail_box_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.getSlidingMenu().isMenuShowing());
	}

	/** the suite menu runs an installed sibling app; for a missing one it offers the market search. */
	@Test
	public void suiteMenuRunsSiblingsOrOffersTheMarket() throws Exception {
		MailManagerActivity screen = main.open();
		ShadowPackageManager packages = shadowOf(screen.getPackageManager());
		packages.addResolveInfoForIntent(new Intent("com.zalvitec.mobile.mail.RUN").setPackage("com.zalvitec.mobile"),
				resolveInfo("com.zalvitec.mobile"));
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pname:com.zalvitec.mobile.disk")), resolveInfo("market"));
		shadowOf(screen.getApplication()).checkActivities(true);

		screen.findViewById(R.id.menubar_right_layout).performClick();
		ViewGroup popup = screen.findViewById(R.id.popup_menubar);
		assertEquals(View.VISIBLE, popup.getVisibility());
		popup.getChildAt(0).performClick();
		Intent run = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.zalvitec.mobile.mail.RUN", run.getAction());
		assertEquals("com.zalvitec.mobile", run.getPackage());

		popup.getChildAt(1).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.zalvitec.mobile.disk", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.menubar_right_layout).performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	/**
	 * back shows the toast; a second back within 2 s leaves through the login screen's exit,
	 * after 2 s it only warns again; without auto-login the exit logs out.
	 */
	@Test
	public void backTwiceExits() throws Exception {
		MailManagerActivity screen = main.open();
		String session = ((DubuApplication) screen.getApplication()).getAccountInfo().getSessionId();
		screen.onBackPressed();
		assertEquals(screen.getString(R.string.msg_alert_back_to_exit), ShadowToast.getTextOfLatestToast());
		Xmpp.waitFor(() -> !screen.exitPending);
		screen.onBackPressed();
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("autoLogin", false).commit();
		screen.onBackPressed();
		Intent exit = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("exit", false));
		assertNull(screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("login_account", null));
		Xmpp.waitFor(() -> !main.mail.hasSession(session));
		assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).create().get().isFinishing());
	}

	/** the login screen's splash overlay closes itself after a second. */
	@Test
	public void splashClosesItself() throws Exception {
		main.mail = TestSupport.startMailServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent splash = shadowOf(login).getNextStartedActivity();
		assertEquals(DubuMailSplashActivity.class.getName(), splash.getComponent().getClassName());
		DubuMailSplashActivity overlay = Robolectric.buildActivity(DubuMailSplashActivity.class, splash).setup().get();
		assertFalse(overlay.isFinishing());
		Xmpp.waitFor(overlay::isFinishing);
	}

	private static ResolveInfo resolveInfo(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	/** Puts the contact in carol's roster group (and leaves it in its others). */
	private static void group(XMPPConnection carol, String jid, String name) throws Exception {
		Roster roster = carol.getRoster();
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
		Message message = new Message(MainSupport.USER, Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
