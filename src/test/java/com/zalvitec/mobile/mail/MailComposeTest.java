package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.control.DubuEditText;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.stub.mailserver.MailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailComposeTest extends WithMailServer {

	/** Builds the compose screen the activity started last. */
	static MailComposeActivity started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MailComposeActivity.class, next).setup().windowFocusChanged(true).get();
	}

	/** Types into the recipient field of the layout, then moves on to the subject. */
	static void typeRecipient(MailComposeActivity compose, int layout, String text) {
		EditText edit = compose.findViewById(layout).findViewById(R.id.recipient_edit);
		edit.requestFocus();
		edit.setText(text);
		compose.findViewById(R.id.mail_compose_subject_txt).requestFocus();
	}

	List<String> subjects(String user, String path) {
		List<String> out = new ArrayList<>();
		for (JsonObject m : mail.store.mails(mail.account(user), path)) {
			out.add(m.get("subject").getAsString());
		}
		return out;
	}

	/** A contact of the address book, as the roster sync stores it. */
	static void rosterContact(String jid, String name) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		String user = DubuMessengerApplication.getDataStore(RuntimeEnvironment.getApplication()).user;
		ContentValues v = new ContentValues();
		v.put("jid", jid);
		v.put("user", user);
		v.put("user_personal_name", name);
		long contact = ContentUris.parseId(cr.insert(RosterProvider.rosterUri, v));
		v = new ContentValues();
		v.put("cat_type", 0);
		v.put("user", user);
		v.put("roster_group", "Friends");
		long group = ContentUris.parseId(cr.insert(RosterProvider.groupsUri, v));
		v = new ContentValues();
		v.put("group_id", group);
		v.put("contact_id", contact);
		cr.insert(RosterProvider.groupsRosterUri, v);
	}

	@Test
	public void writeAndSend() {
		LoginActivity login = login("alice@localhost");
		rosterContact("carol@localhost", "Carol Park");
		MailComposeActivity.start(login, "Inbox", null, 1);
		MailComposeActivity compose = started(login);
		((EditText) compose.findViewById(R.id.mail_compose_subject_txt)).setText("Plans");
		((DubuEditText) compose.findViewById(R.id.mail_compose_content_txt)).setHtml("<b>Hi</b> all");

		// no recipient: refused
		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		assertEquals(compose.getString(R.string.msg_alert_input_recipient), ShadowToast.getTextOfLatestToast());
		// not an address: the dialog
		typeRecipient(compose, R.id.mail_compose_to_ctn_1, "bob@");
		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		assertEquals(compose.getString(R.string.compose_invalid_email_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		((RecipientLayout) compose.findViewById(R.id.mail_compose_to_ctn_1)).removeLastRecipient();

		// picked from the address book
		View to = compose.findViewById(R.id.mail_compose_to_ctn_1);
		to.findViewById(R.id.recipient_edit).requestFocus();
		to.findViewById(R.id.recipient_addr_btn).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivity();
		assertEquals(AddressBookActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>(List.of("Bob Lee <bob@localhost>"));
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("contacts", picked));
		// its chip shows the name whole while the field keeps the focus (and the address button)
		shadowOf(Looper.getMainLooper()).idle();
		TextView chip = (TextView) ((ViewGroup) to.findViewById(R.id.recipient_content)).getChildAt(0);
		assertEquals("Bob Lee", chip.getText().toString());
		assertTrue(chip.getWidth() >= chip.getPaint().measureText("Bob Lee"));
		// completed from the address book
		AutoCompleteTextView cc = compose.findViewById(R.id.mail_compose_cc_ctn_1).findViewById(R.id.recipient_edit);
		cc.requestFocus();
		cc.append("car");
		idleUntil(() -> cc.getAdapter().getCount() == 1);
		cc.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		cc.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("Bob Lee <bob@localhost>", ((RecipientLayout) to).getRecipients(0));
		assertEquals("Carol Park<carol@localhost>", ((RecipientLayout) compose.findViewById(R.id.mail_compose_cc_ctn_1)).getRecipients(0));

		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		idleUntil(() -> subjects("bob@localhost", "Inbox").contains("Plans"));
		assertEquals("[Plans]", subjects("carol@localhost", "Inbox").toString());
		assertEquals("[Re: Budget meeting, Plans]", subjects("alice@localhost", "Inbox.Sent").toString());
		JsonObject sent = mail.store.mails(mail.account("carol@localhost"), "Inbox").get(0);
		assertEquals("Bob Lee <bob@localhost>", sent.get("receiver").getAsString());
		assertEquals("<p dir=\"ltr\"><b>Hi</b> all</p>", sent.get("html").getAsString().trim());
		idleUntil(compose::isFinishing);
	}

	/** Opens the stored mail (see MailSupport.open) and waits until its content has been fetched. */
	static MailViewDetailActivity openLoaded(String path, int position) {
		MessageDetailInfo key = new MessageDetailInfo();
		key.setId(MailSupport.stored(path).get(position - 1).getId());
		MailViewDetailActivity detail = MailSupport.open(path, position);
		MailDetailServiceImpl details = new MailDetailServiceImpl(detail, null, "zalvitec.db");
		idleUntil(() -> details.getDetail(key).getHtmlContent() != null);
		return detail;
	}

	/** Picks the file as the system's file chooser hands it back. */
	static void attach(MailComposeActivity compose, File file) {
		compose.findViewById(R.id.mail_compose_attach_btn).performClick();
		Intent chooser = shadowOf(compose).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void attachFiles() throws Exception {
		LoginActivity login = login("alice@localhost");
		MailComposeActivity.start(login, "Inbox", null, 1);
		MailComposeActivity compose = started(login);
		File dir = Files.createTempDirectory("attach").toFile();
		File notes = new File(dir, "notes.txt");
		Files.write(notes.toPath(), "first draft of the notes".getBytes(StandardCharsets.UTF_8));
		File data = new File(dir, "data.bin");
		byte[] bytes = new byte[3000];
		new Random(7).nextBytes(bytes);
		Files.write(data.toPath(), bytes);
		attach(compose, notes);
		assertEquals("1 file", text(compose, R.id.mail_compose_num_file_txt));
		attach(compose, data);
		assertEquals("2 files", text(compose, R.id.mail_compose_num_file_txt));
		assertEquals("[" + TextHelper.formatFileSize(3024) + "]", text(compose, R.id.mail_compose_size_attachments));
		idleUntil(() -> mail.compose.uploads() == 2);

		typeRecipient(compose, R.id.mail_compose_to_ctn_1, "bob@localhost");
		((EditText) compose.findViewById(R.id.mail_compose_subject_txt)).setText("Files");
		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		idleUntil(() -> subjects("bob@localhost", "Inbox").contains("Files"));
		List<JsonObject> inbox = mail.store.mails(mail.account("bob@localhost"), "Inbox");
		JsonArray got = inbox.get(inbox.size() - 1).getAsJsonArray("attachments");
		assertEquals(2, got.size());
		// the two uploads run at once, so they arrive in either order
		java.util.Map<String, String> files = new java.util.HashMap<>();
		got.forEach(a -> files.put(a.getAsJsonObject().get("fileName").getAsString(), a.getAsJsonObject().get("file").getAsString()));
		assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(Paths.get(files.get("notes.txt"))));
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(files.get("data.bin"))));
	}

	static String recipients(Activity compose, int layout) {
		return ((RecipientLayout) compose.findViewById(layout)).getRecipients(0);
	}

	/** Sends the compose screen's mail and gives the copy the user finds last in the Inbox. */
	JsonObject sendTo(MailComposeActivity compose, String user) {
		int before = mail.store.mails(mail.account(user), "Inbox").size();
		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		idleUntil(() -> mail.store.mails(mail.account(user), "Inbox").size() > before);
		List<JsonObject> inbox = mail.store.mails(mail.account(user), "Inbox");
		return inbox.get(inbox.size() - 1);
	}

	static List<String> attachmentNames(JsonObject mail) {
		List<String> out = new ArrayList<>();
		for (JsonElement a : mail.getAsJsonArray("attachments")) {
			out.add(a.getAsJsonObject().get("fileName").getAsString());
		}
		return out;
	}

	@After
	public void deleteFetchedAttachments() {
		// a forwarded mail's attachments, fetched by the compose screen into a folder of the mail
		File[] dirs = new File("/mnt/sdcard/DubuMessenger").listFiles(File::isDirectory);
		for (File dir : dirs == null ? new File[0] : dirs) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
	}

	/** The mail's attachments, name to bytes (as ISO-8859-1 text), as the stand-in keeps them. */
	static Map<String, String> attached(JsonObject mail) throws Exception {
		Map<String, String> out = new HashMap<>();
		for (JsonElement a : mail.getAsJsonArray("attachments")) {
			Path file = Paths.get("stubs/mailserver").resolve(a.getAsJsonObject().get("file").getAsString());
			out.put(a.getAsJsonObject().get("fileName").getAsString(), new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
		}
		return out;
	}

	@Test
	public void replyAndForward() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = login("alice@localhost");
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		MailViewDetailActivity detail = openLoaded("Inbox", 3);

		detail.findViewById(R.id.mail_view_detail_reply_btn).performClick();
		detail.findViewById(R.id.reply_one_popup).performClick();
		MailComposeActivity reply = started(detail);
		assertEquals("Bob Lee <bob@localhost>", recipients(reply, R.id.mail_compose_to_ctn_1));
		assertEquals("Re: Budget meeting", text(reply, R.id.mail_compose_subject_txt));
		String quoted = sendTo(reply, "bob@localhost").get("html").getAsString();
		assertTrue(quoted, quoted.contains("<b>From:</b> Bob Lee &lt;bob@localhost&gt;"));
		assertTrue(quoted, quoted.endsWith("<p>Please read the agenda before Monday.</p>"));

		detail.findViewById(R.id.mail_view_detail_reply_btn).performClick();
		detail.findViewById(R.id.reply_all_popup).performClick();
		MailComposeActivity replyAll = started(detail);
		assertEquals("Bob Lee <bob@localhost>", recipients(replyAll, R.id.mail_compose_to_ctn_1));
		assertEquals("carol@localhost", recipients(replyAll, R.id.mail_compose_cc_ctn_1));

		detail.findViewById(R.id.mail_view_detail_addr_from).performClick();
		assertEquals("bob@localhost", recipients(started(detail), R.id.mail_compose_to_ctn_1));

		detail.findViewById(R.id.mail_view_detail_forward_btn).performClick();
		MailComposeActivity forward = started(detail);
		assertEquals("Fwd: Budget meeting", text(forward, R.id.mail_compose_subject_txt));
		assertEquals("2 files", text(forward, R.id.mail_compose_num_file_txt));
		typeRecipient(forward, R.id.mail_compose_to_ctn_1, "carol@localhost");
		// the attachments, fetched when the screen opens, go with the mail
		idleUntil(() -> mail.compose.uploads() == 2);
		JsonObject budget = mail.store.mails(mail.account("alice@localhost"), "Inbox").get(0);
		JsonObject sentOn = sendTo(forward, "carol@localhost");
		assertEquals(attached(budget), attached(sentOn));
		String forwarded = sentOn.get("html").getAsString();

		MailSupport.syncMails("Inbox.Sent");
		MailViewDetailActivity sent = openLoaded("Inbox.Sent", 1);
		sent.findViewById(R.id.mail_view_detail_send_again_btn).performClick();
		MailComposeActivity again = started(sent);
		assertEquals("Fwd: Budget meeting", text(again, R.id.mail_compose_subject_txt));
		typeRecipient(again, R.id.mail_compose_to_ctn_1, "carol@localhost");
		idleUntil(() -> mail.compose.uploads() == 4);
		JsonObject sentAgain = sendTo(again, "carol@localhost");
		assertTrue(sentAgain.get("html").getAsString().endsWith(forwarded));
		assertEquals(attached(budget), attached(sentAgain));

		// from the list: one mail, several with their attachments
		MailSearchActivity search = MailSupport.search(login, "Inbox");
		MailSupport.find(search, "Budget", R.id.search_tab_subject);
		search.getSearchController().selectMessage(0);
		View row = new View(search);
		row.setId(R.id.popup_forward);
		MailListController.optionsPopup.onClick(row);
		assertEquals("Fwd: Budget meeting", text(started(search), R.id.mail_compose_subject_txt));
		MailSupport.find(search, "@", R.id.search_tab_all);
		search.getSearchController().setMessageSelected(search.getSearchController().getAdapter().getMessage(0), true);
		search.getSearchController().setMessageSelected(search.getSearchController().getAdapter().getMessage(2), true);
		search.findViewById(R.id.mail_list_forward_btn).performClick();
		MailComposeActivity several = started(search);
		idleUntil(() -> "2 files".equals(text(several, R.id.mail_compose_num_file_txt)));
		typeRecipient(several, R.id.mail_compose_to_ctn_1, "carol@localhost");
		assertEquals("[chart.png, agenda.txt]", attachmentNames(sendTo(several, "carol@localhost")).toString());
	}

	@Test
	public void saveDraftAndSendIt() {
		LoginActivity login = login("alice@localhost");
		MailSupport.syncFolders();
		JsonObject alice = mail.account("alice@localhost");
		MailComposeActivity.start(login, "Inbox", null, 1);
		MailComposeActivity compose = started(login);
		typeRecipient(compose, R.id.mail_compose_to_ctn_1, "bob@localhost");
		((EditText) compose.findViewById(R.id.mail_compose_subject_txt)).setText("Agenda");
		((DubuEditText) compose.findViewById(R.id.mail_compose_content_txt)).setHtml("<i>first</i> point");
		shadowOf(compose).clickMenuItem(R.id.mail_compose_menu_draft);
		idleUntil(() -> subjects("alice@localhost", "Inbox.Draft").contains("Agenda"));
		idleUntil(() -> compose.getString(R.string.compose_popup_process_hasbeen_savedraft).equals(ShadowToast.getTextOfLatestToast()));
		// saved again: the draft is replaced
		((EditText) compose.findViewById(R.id.mail_compose_subject_txt)).setText("Agenda v2");
		shadowOf(compose).clickMenuItem(R.id.mail_compose_menu_draft);
		idleUntil(() -> subjects("alice@localhost", "Inbox.Draft").equals(List.of("Agenda v2")));
		assertEquals(false, compose.isFinishing());

		MailSupport.syncMails("Inbox.Draft");
		MailViewDetailActivity draft = openLoaded("Inbox.Draft", 1);
		draft.findViewById(R.id.mail_view_detail_compose_draft_btn).performClick();
		MailComposeActivity reopened = started(draft);
		assertEquals("bob@localhost", recipients(reopened, R.id.mail_compose_to_ctn_1));
		assertEquals("Agenda v2", text(reopened, R.id.mail_compose_subject_txt));
		JsonObject got = sendTo(reopened, "bob@localhost");
		assertTrue(got.get("html").getAsString(), got.get("html").getAsString().contains("<i>first</i> point"));
		assertEquals("[]", subjects("alice@localhost", "Inbox.Draft").toString());
	}

	@Test
	public void sendOffline() {
		LoginActivity login = login("alice@localhost");
		MailSupport.syncFolders();
		MailComposeActivity.start(login, "Inbox", null, 1);
		MailComposeActivity compose = started(login);
		typeRecipient(compose, R.id.mail_compose_to_ctn_1, "bob@localhost");
		((EditText) compose.findViewById(R.id.mail_compose_subject_txt)).setText("On the train");
		ConnectivityManager cm = (ConnectivityManager) compose.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		compose.findViewById(R.id.mail_compose_send_btn).performClick();
		assertTrue(compose.isFinishing());
		MessageInfo kept = MailSupport.stored("Inbox.Sent").get(0);
		assertEquals("On the train", kept.getSubject());
		assertEquals(5, (int) kept.getStatus());
		assertEquals("[Hello Bob]", subjects("bob@localhost", "Inbox").toString());
	}
}
