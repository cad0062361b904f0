package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.mail.MailSupport.find;
import static com.zalvitec.mobile.mail.MailSupport.stored;
import static com.zalvitec.mobile.mail.MailSupport.subjects;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.MailSearchListController;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.mail.action.MailListListener;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.stub.mailserver.MailServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailListTest extends WithMailServer {

	/** Long-presses the row and taps the popup row with the id (and tag, for stars). */
	private static void popup(MailSearchActivity search, int index, int row, Object tag) {
		search.getSearchController().selectMessage(index);
		View v = new View(search);
		v.setId(row);
		v.setTag(tag);
		MailListController.optionsPopup.onClick(v);
	}

	/** Checks the rows and taps the footer button. */
	private static void footer(MailSearchActivity search, int button, int... rows) {
		MailSearchListController list = search.getSearchController();
		for (int i : rows) {
			list.setMessageSelected(list.getAdapter().getMessage(i), true);
			list.createComparator(4);
		}
		search.findViewById(button).performClick();
	}

	private static int composeMode(Activity from) {
		Intent compose = shadowOf(from).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), compose.getComponent().getClassName());
		return compose.getIntExtra("cmd", 0);
	}

	@Test
	public void sortMarkStarMoveForwardDelete() {
		LoginActivity login = login("alice@localhost");
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		MailSupport.syncMails("Inbox.Trash");
		JsonObject alice = mail.account("alice@localhost");
		MailSearchActivity search = MailSupport.search(login, "Inbox");
		// laid out again, the search tabs keep one set of rows
		AutoBreakTabLayout tabs = (AutoBreakTabLayout) search.findViewById(R.id.tab_container);
		int rows = tabs.getChildCount();
		tabs.relayout(42);
		assertEquals(rows, tabs.getChildCount());
		// a pull on the list loads the folder's first page again
		new MailListListener(search.getSearchController()).onRefresh(null);
		TestSupport.idleFor(100);
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]",
				subjects(new ArrayList<MessageInfo>(search.getSearchController().getAdapter().messages)).toString());
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]", find(search, "@", R.id.search_tab_all).toString());
		assertEquals("[Release notes, Budget meeting, Lunch on Friday]", find(search, "@", 0, 2).toString());
		assertEquals("[Budget meeting, Lunch on Friday, Release notes]", find(search, "@", 0, 3).toString());
		assertEquals("[Release notes, Budget meeting, Lunch on Friday]", find(search, "@", 0, 4).toString());
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]", find(search, "@", 0, 5).toString());
		assertEquals("[Budget meeting, Release notes, Lunch on Friday]", find(search, "@", 0, 7).toString());
		assertEquals("[Release notes, Lunch on Friday, Budget meeting]", find(search, "@", 0, 1).toString());

		popup(search, 0, R.id.popup_mark_read_unread, null);
		popup(search, 1, R.id.popup_star_2, 2);
		idleUntil(() -> mail.store.mail(alice, 3).get("seen").getAsBoolean() && mail.store.mail(alice, 2).get("rank").getAsInt() == 2);
		assertEquals(true, stored("Inbox").get(0).isSeen());
		assertEquals(2, (int) stored("Inbox").get(1).getStar());

		popup(search, 0, R.id.popup_forward, null);
		assertEquals(3, composeMode(search));
		footer(search, R.id.mail_list_forward_btn, 0, 1);
		assertEquals(8, composeMode(search));

		popup(search, 1, R.id.popup_move_to, null);
		Intent pick = shadowOf(search).getNextStartedActivity();
		assertEquals(MailBoxMoveToActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folderCheck", MailSupport.folder("Inbox.Work")));
		assertEquals("[Lunch on Friday]", subjects(stored("Inbox.Work")).toString());
		idleUntil(() -> mail.store.mails(alice, "Inbox.Work").size() == 1);
		assertEquals(6L, mail.store.mails(alice, "Inbox.Work").get(0).get("uid").getAsLong());

		footer(search, R.id.mail_list_delete_btn, 0);
		assertEquals("[Budget meeting]", subjects(stored("Inbox")).toString());
		idleUntil(() -> mail.store.mails(alice, "Inbox.Trash").size() == 2);

		MailSearchActivity trash = MailSupport.search(search, "Inbox.Trash");
		assertEquals("[Old offer]", find(trash, "offer", R.id.search_tab_subject).toString());
		footer(trash, R.id.mail_list_delete_btn, 0);
		idleUntil(() -> mail.store.mail(alice, 5) == null);
		assertEquals("[Release notes]", subjects(stored("Inbox.Trash")).toString());
	}
}
