package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.stub.mailserver.MailServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailAttachmentsTest extends WithMailServer {

	/** Where the app saves attachments. */
	private static final File SAVED = new File("/mnt/sdcard/DubuMessenger/");

	@After
	public void deleteSavedFiles() {
		for (File f : SAVED.listFiles() == null ? new File[0] : SAVED.listFiles()) {
			f.delete();
		}
	}

	@Test
	public void attachmentsShowAndDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("alice@localhost");
		MailSupport.syncFolders();
		MailSupport.syncMails("Inbox");
		MailViewDetailActivity detail = MailSupport.open("Inbox", 3);
		ViewGroup list = detail.findViewById(R.id.mail_view_detail_attachments_content);
		idleUntil(() -> list.getChildCount() == 2);
		ViewGroup chart = (ViewGroup) list.getChildAt(0);
		ViewGroup agenda = (ViewGroup) list.getChildAt(1);
		assertEquals("agenda.txt", ((TextView) agenda.findViewById(R.id.attachment_filename)).getText().toString());
		assertEquals("(27 B)", ((TextView) agenda.findViewById(R.id.attachment_filesize)).getText().toString());
		ImageView thumb = chart.findViewById(R.id.attachment_thumbnail_view);
		idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);

		String id = detail.getMessageId();
		agenda.findViewById(R.id.attachment_download_btn).performClick();
		File agendaFile = new File(SAVED, id + "_agenda.txt");
		byte[] agendaBytes = Files.readAllBytes(Paths.get("stubs/mailserver/files/agenda.txt"));
		idleUntil(() -> agendaFile.length() == agendaBytes.length);
		assertArrayEquals(agendaBytes, Files.readAllBytes(agendaFile.toPath()));

		detail.findViewById(R.id.mail_view_save_all_att_btn).performClick();
		File chartFile = new File(SAVED, id + "_chart.png");
		byte[] chartBytes = Files.readAllBytes(Paths.get("stubs/mailserver/files/chart.png"));
		idleUntil(() -> chartFile.length() == chartBytes.length);
		assertArrayEquals(chartBytes, Files.readAllBytes(chartFile.toPath()));

		// a file gone from the folder downloads again
		TestSupport.idleFor(500);
		agendaFile.delete();
		agenda.findViewById(R.id.attachment_download_btn).performClick();
		idleUntil(() -> agendaFile.length() == agendaBytes.length);
	}
}
