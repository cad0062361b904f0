package com.zalvitec.mobile.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import android.os.Environment;
import android.provider.MediaStore;
import android.preference.PreferenceManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/** Shared setup of the transfer tests: files, the chat screen and its rows. */
final class Transfers {

	private Transfers() {
	}

	/** Alice's own resource in these tests, so other tests' sessions on the shared server don't replace hers. */
	static final String RESOURCE = "dubuMobIMC9";
	static final String ALICE = Xmpp.ALICE + "/" + RESOURCE;

	/** The service connected as alice on RESOURCE, with storage mounted as on a phone. */
	static ServiceController<DubuMessengerService> connect() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_resource", RESOURCE).commit();
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		// the date formats a login stores with the mail settings; the chat rows show times with them
		MailSettingsInfo settings = new MailSettingsInfo();
		settings.setDateFormat("yyyy-MM-dd HH:mm");
		DubuMessengerApplication.getMessengerInstance().setMailSettings(settings);
		return service;
	}

	/** A file of random bytes made for the test. */
	static File file(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random().nextBytes(bytes);
		File dir = Files.createTempDirectory("transfer").toFile();
		File file = new File(dir, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** A JPEG photo of w x h pixels in folder, entered in the phone's media store as its scanner does. */
	static File photo(File folder, String name, int w, int h) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** The chat screen with the peer as the running service's chat, as the address book opens it. */
	static MessengerManagerActivity chat(ServiceController<DubuMessengerService> service, XMPPConnection peer) throws Exception {
		return chatScreen(service, peer).get();
	}

	static ActivityController<MessengerManagerActivity> chatScreen(ServiceController<DubuMessengerService> service,
			XMPPConnection peer) throws Exception {
		// files go to the contact's resource the roster table knows last: the peer's, once its presence arrived
		String jid = StringUtils.parseBareAddress(peer.getUser());
		peer.sendPacket(new Presence(Presence.Type.available));
		Xmpp.waitFor(() -> {
			try (Cursor c = service.get().getContentResolver().query(RosterProvider.rosterUri, new String[] { "res_wclient" },
					"jid=?", new String[] { jid }, null)) {
				return c.moveToFirst() && StringUtils.parseResource(peer.getUser()).equals(c.getString(0));
			}
		});
		Xmpp.bindScreens(service, jid);
		return Robolectric.buildActivity(MessengerManagerActivity.class, new Intent().putExtra("jid", jid)).setup();
	}

	/** Attach: the file comes back from the picker as the chooser's result. */
	static void attach(MessengerManagerActivity chat, File file) {
		chat.pickFile("*/*");
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
	}

	/** The view measured and laid out on a phone-sized screen, so its rows or pages exist. */
	static View laidOut(View view) {
		view.measure(0, 0);
		view.layout(0, 0, 480, 800);
		return view;
	}

	static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.contact_list);
	}

	/** The list position of the row whose path ends with name, -1 without one. */
	static int row(Activity chat, String name) {
		ListView list = list(chat);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageInfo && ((MessageInfo) item).getPath() != null
					&& ((MessageInfo) item).getPath().endsWith(name))
				return i;
		}
		return -1;
	}

	/** The row type the screen shows for the file's row (4 sent, 5 sending, 6 failed, 11 offered, 10 receiving, 9 received). */
	static int shown(Activity chat, String name) {
		int row = row(chat, name);
		return row < 0 ? -1 : list(chat).getAdapter().getItemViewType(row);
	}

	/** Taps the view id in the file's row on screen, then the dialog's button (ok or cancel). */
	static void tap(Activity chat, String name, int id, boolean ok) {
		ListView list = list(chat);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		View row = list.getChildAt(row(chat, name) - list.getFirstVisiblePosition());
		row.findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(ok ? R.id.mail_box_alert_dialog_btn_ok : R.id.mail_box_alert_dialog_btn_cancel).performClick();
	}
}
