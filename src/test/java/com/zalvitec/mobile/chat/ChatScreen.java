package com.zalvitec.mobile.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.chatlist.MessageListAdapter;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.stub.mailserver.MailServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Shared setup of the chat screen tests: alice connected, the chat with bob opened as startWithJid opens it. */
final class ChatScreen {

	static MailServer mail;

	private ChatScreen() {
	}

	/** alice logged in through the login screen (against the mail stand-in), the running service bound for the chat screen of jid. */
	static ServiceController<DubuMessengerService> connect(String jid) throws Exception {
		mail = TestSupport.startMailServer();
		TestSupport.login(Xmpp.ALICE);
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		Xmpp.bindScreens(service, jid);
		return service;
	}

	/** The chat screen as startWithJid starts it, once its list is shown. */
	static ActivityController<MessengerManagerActivity> open(String jid) throws Exception {
		ActivityController<MessengerManagerActivity> screen = Robolectric.buildActivity(MessengerManagerActivity.class,
				new Intent().putExtra("jid", jid)).setup();
		Xmpp.waitFor(() -> list(screen.get()) != null && list(screen.get()).getAdapter() != null);
		return screen;
	}

	static ListView list(MessengerManagerActivity activity) {
		return (ListView) activity.findViewById(R.id.contact_list);
	}

	/** The texts of the message rows the list holds, oldest first (separators left out). */
	static List<String> texts(MessengerManagerActivity activity) {
		MessageListAdapter adapter = (MessageListAdapter) list(activity).getAdapter();
		List<String> texts = new ArrayList<String>();
		synchronized (adapter.messages) {
			for (Object o : adapter.messages) {
				MessageInfo m = (MessageInfo) o;
				if (!m.isSeparator() && m.getMessage() != null)
					texts.add(m.getMessage());
			}
		}
		return texts;
	}

	/** Stores a row of the chat with bob as the service stores it. */
	static void store(android.content.ContentResolver resolver, String text, int fromMe, long date, int read) {
		ContentValues v = new ContentValues();
		v.put("user", Xmpp.ALICE);
		v.put("jid", Xmpp.BOB);
		v.put("conv", Xmpp.BOB);
		v.put("from_me", fromMe);
		v.put("message", text);
		v.put("html_message", text);
		v.put("date", date);
		v.put("read", read);
		resolver.insert(ChatProvider.CONTENT_URI, v);
	}
}
