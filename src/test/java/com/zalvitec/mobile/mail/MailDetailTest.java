package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.mail.MailSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.mail.action.MailDetailTask;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailDetailTest extends WithMailServer {

	private static String text(MailViewDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readAMail() {
		login("alice@localhost");
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		MessageInfo budget = stored("Inbox").get(2);
		MailViewDetailActivity detail = MailSupport.open("Inbox", 3);

		MailDetailServiceImpl details = new MailDetailServiceImpl(detail, null, "zalvitec.db");
		MessageDetailInfo id = new MessageDetailInfo();
		id.setId(budget.getId());
		idleUntil(() -> details.getDetail(id).getHtmlContent() != null);
		assertEquals("<p>Please read the agenda before Monday.</p>", details.getDetail(id).getHtmlContent());
		assertTrue(stored("Inbox").get(2).isSeen());
		assertEquals("Budget meeting", text(detail, R.id.mail_view_detaiil_subject_txt));

		// fetched in mode 2 (a new mail), the mail is stored and announced with its subject
		new MailDetailTask(null, detail.getDetailParams(), null, MailSupport.app(), 2).executeCompat((Object[]) new String[0]);
		NotificationManager notes = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(notes).size() == 1);
		assertTrue(shadowOf(notes).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.endsWith("-Budget meeting"));

		detail.findViewById(R.id.mail_view_detail_star_icon).performClick();
		assertEquals(1, (int) stored("Inbox").get(2).getStar());

		detail.findViewById(R.id.mail_view_detail_reply_btn).performClick();
		detail.findViewById(R.id.reply_all_popup).performClick();
		assertEquals(7, compose(detail));
		detail.findViewById(R.id.mail_view_detail_forward_btn).performClick();
		assertEquals(3, compose(detail));
		detail.findViewById(R.id.mail_view_detail_addr_from).performClick();
		assertEquals(4, compose(detail));

		detail.findViewById(R.id.mail_view_detail_previous_btn).performClick();
		assertEquals("Lunch on Friday", text(detail, R.id.mail_view_detaiil_subject_txt));

		// deleted: the mail goes to the trash, here and on the server
		detail.findViewById(R.id.mail_view_detail_delete_btn).performClick();
		assertEquals("[Release notes, Budget meeting]", MailSupport.subjects(stored("Inbox")).toString());
		assertEquals("[Lunch on Friday]", MailSupport.subjects(stored("Inbox.Trash")).toString());
		JsonObject alice = mail.account("alice@localhost");
		idleUntil(() -> mail.store.mails(alice, "Inbox.Trash").size() == 2);
	}

	/** The compose mode of the compose screen the detail started last. */
	private static int compose(MailViewDetailActivity detail) {
		Intent compose = shadowOf(detail).getNextStartedActivity();
		assertEquals(MailComposeActivity.class.getName(), compose.getComponent().getClassName());
		return compose.getIntExtra("cmd", 0);
	}
}
