package com.zalvitec.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvitec.mobile.AppLauncher;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;

import java.io.File;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		main.click(main.row("bob@localhost"));
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob@localhost", chat.getStringExtra("jid"));
		bob.disconnect();
		carol.disconnect();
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
