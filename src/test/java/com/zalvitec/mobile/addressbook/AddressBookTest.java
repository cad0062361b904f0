package com.zalvitec.mobile.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	private ServiceController<DubuMessengerService> service;
	private ActivityController<AddressBookActivity> screen;

	@After
	public void close() {
		if (screen != null)
			screen.pause().stop().destroy();
		if (service != null)
			service.destroy();
	}

	/** The address book as AddressBookActivity.start opens it. */
	private AddressBookActivity start() throws Exception {
		if (service == null)
			service = AddressBook.connect();
		if (screen != null)
			screen.pause().stop().destroy();
		Activity host = AddressBook.host();
		AddressBookActivity.start(host);
		screen = AddressBook.open(service, shadowOf(host).getNextStartedActivity());
		return screen.get();
	}

	/** personal, company and affiliated tabs (alice has such groups); the tab row switches pages. */
	@Test
	public void tabsShowEachAddressBook() throws Exception {
		AddressBookActivity book = start();
		View personal = book.findViewById(R.id.addressbook_tab_personal), company = book.findViewById(R.id.addressbook_tab_company),
				affiliated = book.findViewById(R.id.addressbook_tab_affilliated);
		assertEquals(View.VISIBLE, company.getVisibility());
		assertEquals(View.VISIBLE, affiliated.getVisibility());
		assertTrue(personal.isSelected());
		assertTrue(AddressBook.rows(book).containsAll(Arrays.asList("Club", "Family")));

		company.performClick();
		assertTrue(company.isSelected() && !personal.isSelected());
		AddressBook.tap(book, "Sales");
		assertTrue(AddressBook.rows(book).containsAll(Arrays.asList("Sales", "Dave", "Frank")));
		affiliated.performClick();
		assertTrue(affiliated.isSelected() && !company.isSelected());
		assertTrue(AddressBook.rows(book).contains("Partners"));
		personal.performClick();
		assertTrue(AddressBook.rows(book).contains("Family"));
	}

	/** a group opens and closes, and a new address book opens it as it was left (contactPref). */
	@Test
	public void groupsExpandAndRememberIt() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("contactPref", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		AddressBookActivity book = start();
		assertFalse(AddressBook.rows(book).contains("Dave"));
		AddressBook.tap(book, "Family");
		assertTrue(AddressBook.rows(book).containsAll(Arrays.asList("Dave", "Erin", "Cousins")));
		AddressBook.tap(book, "Cousins");
		assertTrue(AddressBook.rows(book).contains("Frank"));
		AddressBook.tap(book, "Family");
		assertFalse(AddressBook.rows(book).contains("Dave") || AddressBook.rows(book).contains("Frank"));
		assertFalse(prefs.getBoolean("0;Family", true));
		AddressBook.tap(book, "Family");
		assertTrue(prefs.getBoolean("0;Family", false));

		book = start();
		assertTrue(AddressBook.rows(book).containsAll(Arrays.asList("Dave", "Erin", "Frank")));
	}

	/** "show more" loads the next page of a large group until all its members show. */
	@Test
	public void showMorePagesThroughLargeGroup() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("contactPref", Context.MODE_PRIVATE).edit().clear().commit();
		AddressBookActivity book = start();
		AddressBook.tap(book, "Club");
		assertEquals(Arrays.asList("Member 09", "Member 10", "Show more"), club(book).subList(9, 12));
		AddressBook.tap(book, "Show more");
		assertEquals(Arrays.asList("Member 19", "Member 20", "Show more"), club(book).subList(19, 22));
		AddressBook.tap(book, "Show more");
		List<String> club = club(book);
		assertEquals("Member 21", club.get(21));
		assertFalse(AddressBook.rows(book).contains("Show more"));
	}

	/** The rows from the Club group on. */
	private static List<String> club(AddressBookActivity book) {
		List<String> rows = AddressBook.rows(book);
		return rows.subList(rows.indexOf("Club"), rows.size());
	}

	/** typing filters the tab's contacts; cancel clears the search. */
	@Test
	public void searchFiltersAndCancelClears() throws Exception {
		AddressBookActivity book = start();
		EditText search = book.findViewById(R.id.mail_contact_search_edit_text);
		search.setText("fra");
		ListView results = AddressBook.list(book, R.id.contact_search_list);
		Xmpp.waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals(AddressBook.FRANK, ((com.zalvitec.mobile.bizbean.addressbook.ContactInfo) results.getAdapter().getItem(0)).getEmail());

		book.findViewById(R.id.contact_search_cancel_btn).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, results.getVisibility());
	}

	/** checked contacts show the add buttons; start chat and group message (so labelled) open those screens with them; forward mode returns them as chat and compose read them. */
	@Test
	public void selectionStartsChatsOrReturns() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("contactPref", Context.MODE_PRIVATE).edit().putBoolean("0;Family", true).commit();
		AddressBookActivity book = start();
		AddressBook.tap(book, "Dave");
		AddressBook.tap(book, "Erin");
		assertEquals(View.VISIBLE, book.findViewById(R.id.mail_footer_linear).getVisibility());
		assertEquals("Start group chat (2)", ((TextView) book.findViewById(R.id.textViewAddContact)).getText().toString());
		book.findViewById(R.id.mail_contact_add_btn).performClick();
		Intent chat = shadowOf(book).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(AddressBook.DAVE + "," + AddressBook.ERIN, chat.getStringExtra("jid"));

		book = start();
		AddressBook.tap(book, "Dave");
		View groupMessage = ((ViewGroup) book.findViewById(R.id.mail_contact_add_btn_right)).getChildAt(0);
		assertEquals("Group message", ((TextView) groupMessage).getText().toString());
		book.findViewById(R.id.mail_contact_add_btn_right).performClick();
		Intent group = shadowOf(book).getNextStartedActivity();
		assertEquals(GroupMessageSendActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(AddressBook.DAVE, group.getStringExtra("jid"));

		Activity host = AddressBook.host();
		AddressBookActivity.startForward(host);
		screen.pause().stop().destroy();
		screen = AddressBook.open(service, shadowOf(host).getNextStartedActivityForResult().intent);
		book = screen.get();
		assertEquals(View.VISIBLE, book.findViewById(R.id.mail_contact_forward_btn).getVisibility());
		AddressBook.tap(book, "Erin");
		book.findViewById(R.id.mail_contact_forward_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertEquals(AddressBook.ERIN, shadowOf(book).getResultIntent().getStringExtra("jabberForward"));
		// what the compose screen reads when it opened the address book (request 2)
		assertEquals(Arrays.asList(AddressBook.ERIN), shadowOf(book).getResultIntent().getStringArrayListExtra("contacts"));
	}

	/** a shared file opens the address book in share mode; one contact goes to the chat screen, several through the chooser and the progress dialog to the dialog saying it was shared. */
	@Test
	public void shareFileToContacts() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("contactPref", Context.MODE_PRIVATE).edit().putBoolean("0;Family", true).commit();
		service = AddressBook.connect();
		File file = File.createTempFile("share6", ".txt");
		Files.write(file.toPath(), "shared by alice".getBytes());
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
		Intent share = shadowOf(login).getNextStartedActivity();
		screen = AddressBook.open(service, new Intent(share));
		AddressBookActivity book = screen.get();
		assertEquals(View.VISIBLE, book.findViewById(R.id.share_file_btn).getVisibility());
		AddressBook.tap(book, "Dave");
		book.findViewById(R.id.share_file_btn).performClick();
		Intent chat = shadowOf(book).getNextStartedActivity();
		assertEquals(MessengerManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(AddressBook.DAVE, chat.getStringExtra("jid"));
		assertEquals(Uri.fromFile(file), chat.getParcelableExtra(Intent.EXTRA_STREAM));

		// Dave and Erin take the file on their phones
		List<File> received = java.util.Collections.synchronizedList(new ArrayList<>());
		List<XMPPConnection> peers = new ArrayList<>();
		for (String user : new String[] { "dave", "erin" }) {
			XMPPConnection peer = Xmpp.plain(user, "dubuMobIMC");
			peers.add(peer);
			File to = File.createTempFile("got6" + user, ".txt");
			new FileTransferManager(peer).addFileTransferListener(request -> {
				try {
					request.accept().recieveFile(to);
					received.add(to);
				} catch (XMPPException e) {
					throw new IllegalStateException(e);
				}
			});
		}
		screen.pause().stop().destroy();
		screen = AddressBook.open(service, new Intent(share));
		book = screen.get();
		AddressBook.tap(book, "Dave");
		AddressBook.tap(book, "Erin");
		book.findViewById(R.id.share_file_btn).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.share_file_via_chat).performClick();
		Xmpp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView sending = progress.findViewById(R.id.sending_text);
		Xmpp.waitFor(() -> sending.getText().toString().equals("Sending 1/2"));
		Xmpp.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
		assertEquals("Share file", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString());
		assertEquals("The file was shared with the selected contacts.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
		assertEquals(2, received.size());
		for (XMPPConnection peer : peers)
			Xmpp.quit(peer);
	}
}
