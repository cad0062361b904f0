package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.mail.MailSupport.subjects;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.mail.adapter.MailListAdapter;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MailSearchTest extends WithMailServer {

	@Test
	public void searchFieldsAndOpenAResult() throws Exception {
		LoginActivity login = login("alice@localhost");
		// from the main screen as the login opens it (with the chat service it binds), before any sync
		ServiceController<DubuMessengerService> chat = Xmpp.connect();
		Xmpp.bindScreens(chat, "url");
		MailManagerActivity main = Robolectric.buildActivity(MailManagerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idleUntil(() -> main.findViewById(R.id.activity_mail_manager) != null);
		main.findViewById(R.id.mail_list_search_btn).performClick();
		MailSearchActivity search = MailSupport.searchStarted(main);
		assertEquals("[]", MailSupport.find(search, "b", 0).toString());
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		MailListAdapter results = search.getSearchController().getAdapter();

		assertEquals("[Release notes, Budget meeting]", MailSupport.find(search, "bob", 0).toString());
		assertEquals("[Budget meeting, Release notes]", MailSupport.find(search, "bob", 0, 3).toString());
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]", MailSupport.find(search, "alice", R.id.search_tab_to, 1).toString());
		assertEquals("[Lunch on Friday]", MailSupport.find(search, "friday", R.id.search_tab_subject).toString());
		assertEquals("[Budget meeting]", MailSupport.find(search, "chart", R.id.search_tab_attachment).toString());
		assertEquals("[Release notes]", MailSupport.find(search, "notes", R.id.search_tab_all).toString());

		ListView list = search.findViewById(R.id.mail_list);
		results.getView(0, null, list).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(MailViewDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(results.getMessage(0).getId()), open.getStringExtra("message_id"));
		MailViewDetailActivity detail = Robolectric.buildActivity(MailViewDetailActivity.class, open).setup().get();
		TextView header = detail.findViewById(R.id.mail_view_detail_folder_title);
		idleUntil(() -> header.getText().length() > 0);
		assertEquals("Inbox(1/3)", header.getText().toString());
		chat.destroy();
	}
}
