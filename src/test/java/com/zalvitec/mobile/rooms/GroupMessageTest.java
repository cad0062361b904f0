package com.zalvitec.mobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

	/**
	 * one message to bob and the address-book group holding carol goes in blocks of one to the
	 * multicast service; both get it, a row per recipient. Then the recipient merge, the unbinding on
	 * close and a screen opened with no recipients.
	 */
	@Test
	public void sendsOneMessageToContactsAndGroups() throws Exception {
		XMPPConnection desk = Xmpp.plain("alice", "desk8");
		desk.getRoster().createEntry(Rooms.CAROL, "carol", new String[] { "PAB\\bcast" });
		Xmpp.quit(desk);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("multicast_block_size", "1").commit();
		ServiceController<DubuMessengerService> service = Rooms.connect();
		ContentResolver resolver = service.get().getContentResolver();
		XMPPConnection bob = Xmpp.plain("bob", "peer8"), carol = Xmpp.plain("carol", "peer8");
		PacketCollector toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector toCarol = carol.createPacketCollector(new PacketTypeFilter(Message.class));
		Xmpp.waitFor(() -> count(resolver, RosterProvider.groupsUri, "roster_group=?", "bcast") > 0);
		String nonce = Long.toString(System.nanoTime());

		Xmpp.bindScreens(service, Xmpp.ALICE);
		Activity book = Robolectric.buildActivity(Activity.class).create().get();
		GroupMessageSendActivity.start(book, new Intent(), Xmpp.BOB + ",bcast&&0", "");
		ActivityController<GroupMessageSendActivity> controller = Robolectric.buildActivity(GroupMessageSendActivity.class,
				shadowOf(book).getNextStartedActivity()).setup();
		GroupMessageSendActivity screen = controller.get();
		Xmpp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() >= 1);
		((EditText) screen.findViewById(R.id.mess_manager_chat_edit_text)).setText("to all " + nonce);
		screen.findViewById(R.id.send_btn).performClick();

		assertEquals("to all " + nonce, body(toBob));
		assertEquals("to all " + nonce, body(toCarol));
		assertEquals(2, count(resolver, ChatProvider.CONTENT_URI, "multicast=1 AND message LIKE ?", "to all " + nonce + "%"));

		// a group member whose address ends another recipient's is a recipient of its own
		ContactInfo member = new ContactInfo();
		member.setEmail(Xmpp.BOB);
		assertEquals(Arrays.asList("x" + Xmpp.BOB, Xmpp.BOB),
				screen.mergeEmails(new ArrayList<>(Arrays.asList("x" + Xmpp.BOB)), Arrays.asList(member)));
		// closing the screen lets the service go
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		controller.destroy();
		assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		// opened with no recipients, the screen starts empty
		Robolectric.buildActivity(GroupMessageSendActivity.class, new Intent().putExtra("jid", "")).setup();
		Xmpp.quit(bob);
		Xmpp.quit(carol);
	}

	/** The trimmed body of the next message with one. */
	private static String body(PacketCollector collector) throws Exception {
		Message message = Xmpp.next(collector);
		while (message.getBody() == null)
			message = Xmpp.next(collector);
		return message.getBody().trim();
	}

	private static int count(ContentResolver resolver, android.net.Uri uri, String where, String arg) {
		try (Cursor c = resolver.query(uri, null, where, new String[] { arg }, null)) {
			return c.getCount();
		}
	}
}
