package com.zalvitec.mobile.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.XMPPChatServiceStub;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** a message written offline waits in the table and goes at connect; one sent online arrives with its HTML; bob's "displayed" clears its unread count. */
	@Test
	public void sendsOneToOneMessagesAndTracksDelivery() throws Exception {
		final ContentResolver resolver = Xmpp.login().getContentResolver();
		XMPPConnection bob = Xmpp.peer("bob");
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ServiceController<DubuMessengerService> service = Robolectric.buildService(DubuMessengerService.class).create();
		ChatSessionManager chat = new ChatSessionManager(XMPPChatServiceStub.asInterface(
				service.get().onBind(new Intent(Xmpp.SERVICE).setData(Uri.parse(Xmpp.BOB)))), Xmpp.BOB);
		String nonce = Long.toString(System.nanoTime());

		chat.sendMessage(Xmpp.BOB, "offline " + nonce);
		assertEquals(0, sent(resolver, "offline " + nonce, "read"));
		Xmpp.Listener listener = new Xmpp.Listener();
		XmppRosterAdapter roster = Xmpp.roster(service);
		roster.registerCallback(listener);
		roster.connect();
		Message offline = Xmpp.next(inbox);
		assertEquals("offline " + nonce, offline.getBody());
		assertNotNull(offline.getExtension("x", "jabber:x:delay"));
		Xmpp.waitFor(() -> sent(resolver, "offline " + nonce, "read") == 1 && Boolean.TRUE.equals(listener.connected));

		chat.sendMessage(Xmpp.BOB, "<b>online</b> " + nonce);
		Message online = Xmpp.next(inbox);
		assertEquals("online " + nonce, online.getBody());
		DefaultPacketExtension html = (DefaultPacketExtension) online.getExtension("x", "http://jabber.org/protocol/xhtml-im");
		assertEquals("<b>online</b> " + nonce, new String(StringUtils.decodeBase64(html.getValue("html")), "UTF-8"));
		Xmpp.waitFor(() -> sent(resolver, "online " + nonce, "read") == 1);
		assertEquals(1, sent(resolver, "online " + nonce, "num_unread"));
		new MessageEventManager(bob).sendDisplayedNotification(Xmpp.ALICE + "/dubuMobIMC", online.getPacketID());
		Xmpp.waitFor(() -> sent(resolver, "online " + nonce, "num_unread") == 0);
		service.destroy();
		Xmpp.quit(bob);
	}

	/** bob's delayed HTML message is stored, notified and receipted; a carbon of alice's own message elsewhere is stored as hers. */
	@Test
	public void receivesOneToOneMessagesAndCarbons() throws Exception {
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		final ContentResolver resolver = service.get().getContentResolver();
		XMPPConnection bob = Xmpp.peer("bob");
		PacketCollector receipts = bob.createPacketCollector(new MessageTypeFilter(Message.Type.normal));
		String nonce = Long.toString(System.nanoTime());

		Message message = new Message(Xmpp.ALICE, Message.Type.chat);
		message.setBody("hello " + nonce);
		DefaultPacketExtension html = new DefaultPacketExtension("x", "http://jabber.org/protocol/xhtml-im");
		html.setValue("html", StringUtils.encodeBase64("<i>hello</i> " + nonce));
		message.addExtension(html);
		message.addExtension(new DelayInformation(new Date(1000000000000L)));
		message.addExtension(new DefaultPacketExtension("request", "urn:xmpp:receipts"));
		bob.sendPacket(message);
		Xmpp.waitFor(() -> received(resolver, "hello " + nonce, 0) != null);
		try (Cursor row = received(resolver, "hello " + nonce, 0)) {
			assertEquals("<i>hello</i> " + nonce, row.getString(row.getColumnIndex("html_message")));
			assertEquals(1000000000000L, row.getLong(row.getColumnIndex("date")));
			assertEquals(Xmpp.BOB, row.getString(row.getColumnIndex("jid")));
		}
		Xmpp.waitFor(() -> shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size() > 0);
		Message receipt = Xmpp.next(receipts);
		assertEquals(message.getPacketID(), ((DeliveryReceipt) receipt.getExtension("received", "urn:xmpp:receipts")).getId());

		// alice writes to bob from another client: the server's carbon reaches the app
		XMPPConnection desk = Xmpp.plain("alice", "desk");
		Message own = new Message(Xmpp.BOB, Message.Type.chat);
		own.setBody("from desk " + nonce);
		desk.sendPacket(own);
		Xmpp.waitFor(() -> received(resolver, "from desk " + nonce, 1) != null);
		service.destroy();
		Xmpp.quit(desk);
		Xmpp.quit(bob);
	}

	/** An int column of alice's own row with that text. */
	private static int sent(ContentResolver resolver, String text, String column) {
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { column }, "from_me=1 AND jid=? AND message=?",
				new String[] { Xmpp.BOB, text }, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** The row of the conversation with bob with that text and direction, or null. */
	private static Cursor received(ContentResolver resolver, String text, int fromMe) {
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "conv=? AND message=? AND from_me=?",
				new String[] { Xmpp.BOB, text, Integer.toString(fromMe) }, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
}
