package com.zalvitec.mobile.settings;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.mail.MailSupport.folder;
import static com.zalvitec.mobile.mail.MailSupport.stored;
import static com.zalvitec.mobile.mail.MailSupport.subjects;
import static com.zalvitec.mobile.settings.SettingsSupport.opened;
import static com.zalvitec.mobile.settings.SettingsSupport.returnResult;
import static com.zalvitec.mobile.settings.SettingsSupport.rows;
import static com.zalvitec.mobile.settings.SettingsSupport.tap;
import static com.zalvitec.mobile.settings.SettingsSupport.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.MailBoxDefaultActivity;
import com.zalvitec.mobile.activity.mail.MailBoxEditActivity;
import com.zalvitec.mobile.activity.mail.MailBoxEditNameActivity;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.mail.MailSupport;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings → edit folders (add, rename, delete, empty), default folder, and the move-to screen. */
@RunWith(RobolectricTestRunner.class)
public class FolderManagementTest extends WithMailServer {

	/** Types the name on the name screen the edit screen opened, saves, and hands the result back. */
	private static void name(MailBoxEditActivity edit, String name) {
		MailBoxEditNameActivity screen = opened(edit, MailBoxEditNameActivity.class);
		screen.<EditText>findViewById(R.id.mail_box_edit_name_edit).setText(name);
		screen.findViewById(R.id.mail_box_edit_name_save_btn).performClick();
		idleUntil(screen::isFinishing);
		returnResult(edit, screen);
	}

	/** Ticks the folder, taps the button and confirms the dialog. */
	private static void confirm(MailBoxEditActivity edit, String folder, int button) {
		tick(edit.findViewById(R.id.mail_box_edit_folder_list), folder);
		edit.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
	}

	@Test
	public void foldersAreAddedRenamedDeletedEmptiedAndPicked() {
		login("alice@localhost");
		MailSupport.syncFolders();
		JsonObject alice = mail.account("alice@localhost");
		mail.store.mail(alice, 2).addProperty("folder", "Inbox.Work");
		MailSupport.syncMails("Inbox.Work");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.menu_general_edit_folder).performClick();
		MailBoxEditActivity edit = opened(settings, MailBoxEditActivity.class);
		ListView list = edit.findViewById(R.id.mail_box_edit_folder_list);
		assertEquals("[Work]", rows(list).toString());

		edit.findViewById(R.id.mail_box_edit_add_btn).performClick();
		name(edit, "Projects");
		assertEquals("[Work, Projects]", rows(list).toString());
		assertNotNull(mail.store.folder(alice, "Mailbox.Projects"));
		assertNotNull(folder("Mailbox.Projects"));

		tap(list, "Projects");
		name(edit, "Plans");
		assertEquals("[Work, Plans]", rows(list).toString());
		assertNotNull(mail.store.folder(alice, "Mailbox.Plans"));
		assertNotNull(folder("Mailbox.Plans"));

		confirm(edit, "Plans", R.id.mail_box_edit_delete_btn);
		idleUntil(() -> rows(list).size() == 1);
		assertNotNull(mail.store.folder(alice, "Inbox.Trash.Plans"));
		assertNotNull(folder("Inbox.Trash.Plans"));

		confirm(edit, "Work", R.id.mail_box_edit_empty_btn);
		idleUntil(() -> stored("Inbox.Work").isEmpty());
		assertEquals("[Lunch on Friday]", subjects(stored("Inbox.Trash")).toString());
		assertEquals(2, mail.store.mails(alice, "Inbox.Trash").size());

		settings.findViewById(R.id.menu_general_default_folder).performClick();
		MailBoxDefaultActivity pick = opened(settings, MailBoxDefaultActivity.class);
		ListView defaults = pick.findViewById(R.id.mail_box_default_folder_list);
		assertEquals("[Inbox*, Work]", rows(defaults).toString());
		tap(defaults, "Work");
		returnResult(settings, pick);
		assertEquals("Work", settings.<TextView>findViewById(R.id.general_default_folder_summary).getText().toString());
		assertEquals((long) folder("Inbox.Work").getId(),
				settings.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("default_folder", 0));

		MailBoxMoveToActivity move = Robolectric.buildActivity(MailBoxMoveToActivity.class).setup().get();
		ListView targets = move.findViewById(R.id.mail_box_move_to_folder_list);
		tap(targets, "Sent");
		assertEquals("[Draft, Inbox, Plans, Sent*, Trash, Work]", new java.util.TreeSet<>(rows(targets)).toString());
		move.findViewById(R.id.mail_box_move_to_btn).performClick();
		assertEquals(folder("Inbox.Sent").getId(),
				((FolderInfo) shadowOf(move).getResultIntent().getSerializableExtra("folderCheck")).getId());
	}
}
