package com.zalvitec.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.zalvitec.mobile.AppLauncher;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.messenger.dialogs.NotifyMessagePopup;
import com.zalvitec.mobile.chatlist.MessageListAdapter;
import com.zalvitec.mobile.messenger.R;

import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.MessageEventManager;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

	/** the newest 20 rows show, a pull at the top adds the older ones, the chat's incoming rows are marked read. */
	@Test
	public void opensChatWithHistoryPagesAndMarksRead() throws Exception {
		// a chat of its own: messages other tests leave for alice on the server don't reach it
		String jid = "history7@localhost";
		ServiceController<DubuMessengerService> service = ChatScreen.connect(jid);
		ContentResolver resolver = service.get().getContentResolver();
		long day = System.currentTimeMillis() - 3600000L;
		for (int i = 0; i < 25; i++)
			ChatScreen.store(resolver, jid, "history " + i, i % 2, day + i * 1000L, i % 2, "history " + i);

		MessengerManagerActivity screen = ChatScreen.open(jid).get();
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 20);
		assertEquals("history 5", ChatScreen.texts(screen).get(0));
		assertEquals("history 24", ChatScreen.texts(screen).get(19));
		assertEquals(0, unread(resolver, jid));

		ListView list = ChatScreen.list(screen);
		list.setSelection(0);
		pull(list);
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 25);
		assertEquals("history 0", ChatScreen.texts(screen).get(0));

		// rows of an earlier day: the day separator shown above them is not a loaded row
		for (int i = 0; i < 25; i++)
			ChatScreen.store(resolver, jid, "older " + i, 0, day - 2 * 86400000L + i * 1000L, 1, "older " + i);
		list.setSelection(0);
		pull(list);
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 45);
		list.setSelection(0);
		pull(list);
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 50);
		assertEquals("older 0", ChatScreen.texts(screen).get(0));
		ChatScreen.close(service);
	}

	/** text with an emoticon from the panel goes to bob as HTML, its plain body with the emoticon's text; the row turns to sent and unread by bob, then to displayed when bob's event arrives. */
	@Test
	public void sendsTypedTextWithEmoticon() throws Exception {
		ServiceController<DubuMessengerService> service = ChatScreen.connect(Xmpp.BOB);
		XMPPConnection bob = Xmpp.peer("bob", "chat7");
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		MessengerManagerActivity screen = ChatScreen.open(Xmpp.BOB).get();
		String text = "smile " + System.nanoTime() + " ";

		ChatScreen.type(screen, text, 5);
		screen.findViewById(R.id.mess_manager_chat_add_layout).performClick();
		Message got = Xmpp.next(inbox);
		String html = new String(StringUtils.decodeBase64(((DefaultPacketExtension) got.getExtension("x",
				"http://jabber.org/protocol/xhtml-im")).getValue("html")), "UTF-8");
		assertTrue(html, html.contains(text.trim()) && html.contains("<img src=\"ept_ea4cfbc2/ico_05.gif\">"));
		// the plain body carries the emoticon's text from the app's emoticontooltip_icon.properties
		assertEquals(text + "(emoticon 05)", got.getBody().trim());
		assertEquals("", ((EditText) screen.findViewById(R.id.mess_manager_chat_edit_text)).getText().toString());

		MessageListAdapter adapter = (MessageListAdapter) ChatScreen.list(screen).getAdapter();
		Xmpp.waitFor(() -> adapter.getCount() > 0 && adapter.getItemViewType(adapter.getCount() - 1) == 3);
		new MessageEventManager(bob).sendDisplayedNotification(Xmpp.ALICE + "/dubuMobIMC", got.getPacketID());
		Xmpp.waitFor(() -> adapter.getItemViewType(adapter.getCount() - 1) == 2);
		Xmpp.quit(bob);
		ChatScreen.close(service);
	}

	/** bob's message shows live under his name, with its emoticon and link, and is marked read; leaves target/chat/screen.png. */
	@Test
	public void showsReceivedMessageLive() throws Exception {
		ServiceController<DubuMessengerService> service = ChatScreen.connect(Xmpp.BOB);
		XMPPConnection bob = Xmpp.peer("bob", "chat7");
		ContentResolver resolver = service.get().getContentResolver();
		ChatScreen.store(resolver, Xmpp.BOB, "see you", 1, System.currentTimeMillis() - 60000, 1,
				"see you <img src=\"ept_ea4cfbc2/ico_05.gif\">");
		MessengerManagerActivity screen = ChatScreen.open(Xmpp.BOB).get();
		ListView list = ChatScreen.list(screen);
		String nonce = Long.toString(System.nanoTime());

		Message message = new Message(Xmpp.ALICE, Message.Type.chat);
		message.setBody("hello " + nonce);
		DefaultPacketExtension html = new DefaultPacketExtension("x", "http://jabber.org/protocol/xhtml-im");
		html.setValue("html", StringUtils.encodeBase64("hello " + nonce
				+ " <img src=\"ept_ea4cfbc2/ico_03.gif\"> <a href=\"http://127.0.0.1/\">page</a>"));
		message.addExtension(html);
		// new rows join the list's adapter on the main thread, where the list reads it
		MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
		List<Thread> writers = new Vector<>();
		adapter.messages = Collections.synchronizedList(new ArrayList<Object>(adapter.messages) {
			@Override
			public boolean addAll(Collection<?> rows) {
				writers.add(Thread.currentThread());
				return super.addAll(rows);
			}
		});
		bob.sendPacket(message);
		Xmpp.waitFor(() -> ChatScreen.texts(screen).contains("hello " + nonce) && unread(resolver, Xmpp.BOB) == 0);
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(writers));
		View row = ChatScreen.row(list, "hello " + nonce);
		assertEquals("bob", ((TextView) row.findViewById(R.id.chat_item_user_name)).getText().toString());
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.chat_item_message)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(1, shown.getSpans(0, shown.length(), ClickableSpan.class).length);
		assertNotNull(((ImageView) row.findViewById(R.id.chat_item_avatar_img)).getDrawable());
		AppLauncher.save(screen.getWindow().getDecorView(), new File("target/chat"));
		Xmpp.quit(bob);
		ChatScreen.close(service);
	}

	/** the long-press menu copies, shares, forwards to carol (through the address book, request 2) and deletes a message. */
	@Test
	public void messageMenuCopiesSharesForwardsAndDeletes() throws Exception {
		ServiceController<DubuMessengerService> service = ChatScreen.connect(Xmpp.BOB);
		XMPPConnection carol = Xmpp.peer("carol", "chat7");
		PacketCollector inbox = carol.createPacketCollector(new PacketTypeFilter(Message.class));
		ContentResolver resolver = service.get().getContentResolver();
		String text = "menu " + System.nanoTime();
		ChatScreen.store(resolver, Xmpp.BOB, text, 0, System.currentTimeMillis() - 60000, 1, "<b>" + text + "</b>");
		MessengerManagerActivity screen = ChatScreen.open(Xmpp.BOB).get();
		Xmpp.waitFor(() -> ChatScreen.texts(screen).contains(text));

		ChatScreen.menu(screen, text, R.id.dialog_chat_long_click_copy);
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		ChatScreen.menu(screen, text, R.id.dialog_chat_long_click_share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		ChatScreen.menu(screen, text, R.id.dialog_chat_long_click_forward);
		Intent book = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddressBookActivity.class.getName(), book.getComponent().getClassName());
		assertTrue(book.getBooleanExtra("isForward", false));
		// what the address book's forward button hands back with carol picked
		shadowOf(screen).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("jabberForward", "carol@localhost"));
		// one message through the server's multicast service with carol as bcc
		while (!text.equals(Xmpp.next(inbox).getBody()))
			;

		ChatScreen.menu(screen, text, R.id.dialog_chat_long_click_delete);
		assertTrue(!ChatScreen.texts(screen).contains(text));
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "conv=? AND message=?",
				new String[] { Xmpp.BOB, text }, null)) {
			assertEquals(0, c.getCount());
		}
		Xmpp.quit(carol);
		ChatScreen.close(service);
	}

	/** the title opens bob's profile; the tab menu turns the chat's sound off, renames the chat, and its exit deletes the chat and leaves. */
	@Test
	public void chatMenuShowsProfileSetsSoundRenamesAndExits() throws Exception {
		ServiceController<DubuMessengerService> service = ChatScreen.connect(Xmpp.BOB);
		Xmpp.quit(Xmpp.peer("bob", "chat7"));
		ContentResolver resolver = service.get().getContentResolver();
		ChatScreen.store(resolver, Xmpp.BOB, "old", 0, System.currentTimeMillis() - 60000, 1, "old");
		MessengerManagerActivity screen = ChatScreen.open(Xmpp.BOB).get();
		TextView title = (TextView) screen.findViewById(R.id.mess_manager_chat_title);

		title.performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		assertEquals(Xmpp.BOB, ((TextView) profile.findViewById(R.id.email)).getText().toString());
		assertNotNull(profile.findViewById(R.id.tab_host));
		profile.dismiss();

		screen.findViewById(R.id.mess_manager_show_tab_btn).performClick();
		screen.findViewById(R.id.tab_sound_on_off).performClick();
		assertEquals("Off", ((TextView) screen.findViewById(R.id.tab_sound_on_off).findViewById(R.id.textViewTab)).getText());
		assertTrue(!new SoundPreferences(screen).isSoundEnabled(Xmpp.BOB));

		screen.findViewById(R.id.tab_rename).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Bobby");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Xmpp.waitFor(() -> "Bobby".equals(title.getText().toString()));
		assertEquals("Bobby", new ConversationNameStore(screen).getConversationName(Xmpp.BOB));

		screen.findViewById(R.id.tab_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
		assertTrue(screen.isFinishing());
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "jid=?", new String[] { Xmpp.BOB }, null)) {
			assertEquals(0, c.getCount());
		}
		ChatScreen.close(service);
	}

	/** bob's message for a chat not on screen raises the notification (per-chat sound off: the app's own sound) and, screen on, the popup toast; screen off, the lock-screen popup; tapping the notification opens the chat through the login screen. */
	@Test
	public void notifiesMessageAndOpensChatFromNotification() throws Exception {
		// a chat bound to the service counts as open and is not notified
		ServiceController<DubuMessengerService> service = ChatScreen.connect();
		new SoundPreferences(service.get()).setSoundEnabled(Xmpp.BOB, false);
		XMPPConnection bob = Xmpp.peer("bob", "chat7");
		NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// the notification reads the ringer mode on Smack's thread; AudioManager's first load there hangs under Robolectric
		service.get().getSystemService(Context.AUDIO_SERVICE);
		String nonce = Long.toString(System.nanoTime());
		while (shadowOf(service.get().getApplication()).getNextStartedActivity() != null)
			; // the login's start of the main screen

		Message message = new Message(Xmpp.ALICE, Message.Type.chat);
		message.setBody("ping " + nonce);
		bob.sendPacket(message);
		Xmpp.waitFor(() -> shadowOf(notifications).getNotification(12345) != null);
		Notification notification = shadowOf(notifications).getNotification(12345);
		assertEquals("bob: ping " + nonce, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
		assertTrue(notification.sound.toString().endsWith("/" + R.raw.today_sound));
		Xmpp.waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.popup_message);
		assertEquals("ping " + nonce, toast.getText().toString());
		assertEquals(null, shadowOf(service.get().getApplication()).getNextStartedActivity());

		PowerManager power = (PowerManager) service.get().getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsInteractive(false);
		message = new Message(Xmpp.ALICE, Message.Type.chat);
		message.setBody("pong " + nonce);
		bob.sendPacket(message);
		// (another session of alice on the shared server may bring a carbon of "ping" first)
		Xmpp.waitFor(() -> {
			Intent popup = shadowOf(service.get().getApplication()).getNextStartedActivity();
			return popup != null && NotifyMessagePopup.class.getName().equals(popup.getComponent().getClassName())
					&& ("pong " + nonce).equals(popup.getStringExtra("message"));
		});

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		Intent chat = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		Xmpp.bindScreens(service, Xmpp.BOB);
		MessengerManagerActivity screen = ChatScreen.open(chat).get();
		Xmpp.waitFor(() -> ChatScreen.texts(screen).contains("pong " + nonce));
		Xmpp.quit(bob);
		ChatScreen.close(service);
	}

	/** Drags the list down from its top by 300 px and lets go. */
	static void pull(ListView list) throws Exception {
		Xmpp.waitFor(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
	}

	/** Incoming rows of the chat still unread. */
	static int unread(ContentResolver resolver, String jid) {
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "conv=? AND from_me=0 AND read=0",
				new String[] { jid }, null)) {
			return c.getCount();
		}
	}
}
