package com.zalvitec.mobile.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.chatlist.MessageListAdapter;
import com.zalvitec.mobile.control.EmoticonItemView;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared setup of the chat screen tests: alice connected, the chat with bob opened as startWithJid opens it. */
final class ChatScreen {

	static MailServer mail;
	private static final List<ActivityController<MessengerManagerActivity>> screens = new ArrayList<>();

	/** Closes the screens (their loaders run on threads of their own), the service and the mail stand-in. */
	static void close(ServiceController<DubuMessengerService> service) {
		for (ActivityController<MessengerManagerActivity> screen : screens)
			screen.pause().stop().destroy();
		screens.clear();
		service.destroy();
		mail.stop();
	}

	private ChatScreen() {
	}

	/** alice logged in through the login screen (against the mail stand-in), the running service bound for the chat screens of jids. */
	static ServiceController<DubuMessengerService> connect(String... jids) throws Exception {
		mail = TestSupport.startMailServer();
		TestSupport.login(Xmpp.ALICE);
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		Xmpp.bindScreens(service, jids);
		return service;
	}

	/** The chat screen as startWithJid starts it, once its list is shown. */
	static ActivityController<MessengerManagerActivity> open(String jid) throws Exception {
		return open(new Intent().putExtra("jid", jid));
	}

	static ActivityController<MessengerManagerActivity> open(Intent intent) throws Exception {
		ActivityController<MessengerManagerActivity> screen = Robolectric.buildActivity(MessengerManagerActivity.class,
				intent).setup();
		screens.add(screen);
		Xmpp.waitFor(() -> list(screen.get()) != null && list(screen.get()).getAdapter() != null);
		return screen;
	}

	/** Types text into the chat's editor, then taps the emoticon button and the icon-th emoticon of the panel. */
	static void type(MessengerManagerActivity activity, String text, int icon) {
		EditText editor = (EditText) activity.findViewById(R.id.mess_manager_chat_edit_text);
		editor.setText(text);
		editor.setSelection(text.length());
		activity.findViewById(R.id.mess_manager_chat_emoticon_layout).performClick();
		View popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		List<View> icons = new ArrayList<View>();
		collect(popup, icons);
		icons.get(icon - 1).performClick();
	}

	private static void collect(View view, List<View> icons) {
		if (view instanceof EmoticonItemView && icons.size() < 56)
			icons.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), icons);
	}

	/** The row on screen showing that text (the list scrolled to it). */
	static View row(ListView list, String text) throws Exception {
		MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++)
			if (text.equals(adapter.getMessage(i).getMessage()))
				position = i;
		list.setSelection(position);
		final int at = position;
		Xmpp.waitFor(() -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses the row showing text and taps the menu row with that id. */
	static void menu(MessengerManagerActivity activity, String text, int item) throws Exception {
		ListView list = list(activity);
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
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

	/** Stores a row of alice's chat with jid as the service stores it. */
	static void store(android.content.ContentResolver resolver, String jid, String text, int fromMe, long date, int read,
			String html) {
		ContentValues v = new ContentValues();
		v.put("user", Xmpp.ALICE);
		v.put("jid", jid);
		v.put("conv", jid);
		v.put("from_me", fromMe);
		v.put("message", text);
		v.put("html_message", html);
		v.put("date", date);
		v.put("read", read);
		resolver.insert(ChatProvider.CONTENT_URI, v);
	}
}
