/*
 * Runs a background worker that takes jids from a shared blocking queue, one at a time. For each
 * jid it fetches the contact's vCard over the connection, saves any avatar image to a per-jid file
 * in the app's avatar directory, and inserts a profile row through the content resolver. For the
 * logged-in user's own jid it also inserts a roster row with every status mode set to 0. After
 * each item the thread pauses for pingTimeoutMillis.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.ContentValues;
import android.util.Log;

import com.zalvitec.mobile.messenger.data.RosterProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smackx.packet.VCard;

class AvatarLoader extends Thread {

	final XmppConnection service;
	private BlockingQueue queue = null;

	public AvatarLoader(final XmppConnection service, BlockingQueue queue) {
		super();
		this.service = service;
		this.queue = queue;
	}

	public void storeVCard(String jid) {
		// When disconnected, the jid has already been taken from the queue, so it is dropped
		// rather than retried.
		if (this.service.isConnected()) {
			VCard vCard = new VCard();
			try {
				File folder = new File("/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava/");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String lpath = "/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava/" + jid + ".flag";
				// The flag file is created before the vCard load, so it stays behind even when
				// loading fails.
				new File(lpath).createNewFile();
				vCard.load(this.service.connection, jid);
				byte[] b = vCard.getAvatar();
				String path = "";
				File folder1 = new File("/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava/");
				if (!folder1.exists()) {
					folder1.mkdirs();
				}
				path = "/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava/" + jid;
				ContentValues avaInfo = new ContentValues();
				// avatar_path is stored only when the vCard carries image bytes; writeAvatarFile
				// logs its own errors, so the path is recorded even if the write failed.
				if (b != null) {
					this.writeAvatarFile(path, b);
					avaInfo.put("avatar_path", path);
				}
				avaInfo.put("mail", jid);
				avaInfo.put("full_name", vCard.getField("FN"));
				avaInfo.put("department_name", vCard.getField("DEPARTMENT"));
				avaInfo.put("position", vCard.getField("POSITION"));
				avaInfo.put("gender", vCard.getField("GENDER"));
				avaInfo.put("nick_name", vCard.getField("NICKNAME"));
				avaInfo.put("company_name", vCard.getField("COMPANYNAME"));
				avaInfo.put("birthday", vCard.getField("BDAY"));
				avaInfo.put("phone", vCard.getPhoneHome("MSG"));
				avaInfo.put("company_fax", vCard.getPhoneWork("FAX"));
				avaInfo.put("company_tel", vCard.getPhoneWork("VOICE"));
				avaInfo.put("note", vCard.getField("NOTE"));
				this.service.contentResolver.insert(RosterProvider.rosterProfileUri, avaInfo);
				//Thêm cho mail profile!
				if (this.service.config.userJid.equalsIgnoreCase(jid)) {
					ContentValues statusNew = new ContentValues();
					statusNew.put("jid", jid);
					statusNew.put("user", jid);
					statusNew.put("user_personal_name", vCard.getField("FN"));
					statusNew.put("status_mode", 0);
					statusNew.put("status_mode_mobile", 0);
					statusNew.put("status_mode_web", 0);
					this.service.contentResolver.insert(RosterProvider.rosterUri, statusNew);
				}
			} catch (Exception e) {
				// Any failure, including the vCard load or an insert, is logged and that jid is
				// skipped.
				Log.e("DubuMessenger.SmackableImp", "", e);
			}
		}

	}

	public void writeAvatarFile(String path, byte[] avatar) {
		try {
			FileOutputStream outputStream = new FileOutputStream(new File(path));
			outputStream.write(avatar);
			outputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("DubuMessenger.SmackableImp", "", e);
		} catch (IOException e) {
			Log.e("DubuMessenger.SmackableImp", "", e);
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				this.storeVCard((String) this.queue.take());
				AvatarLoader.sleep(this.service.pingTimeoutMillis);
			} catch (InterruptedException localInterruptedException) {
				// An interrupt is swallowed and the loop goes back to waiting, so interrupting
				// never ends this thread.
				continue;
			}
		}
	}

}
