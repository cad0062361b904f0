package com.zalvitec.mobile.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.messenger.ImageInfo;
import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.control.messenger.transfer.TransferItem;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.PhotoListActivity;
import com.zalvitec.mobile.messenger.PhotoManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.photo.ViewPhotoActivity;
import com.zalvitec.mobile.photo.adapter.PhotoPagerAdapter;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferManager;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferRequest;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	private XMPPConnection dave;
	private ServiceController<DubuMessengerService> service;

	/** The app's threads that wait for work for good; each other thread of the app ends by itself. */
	private static final List<String> WORKERS = Arrays.asList("MessageSenderThread", "PresenceWorker", "AvatarLoader",
			"ThumbnailLoader");

	/**
	 * Ends what the test's service started before the next test begins: the app's threads still at
	 * work (a transfer's progress, a popup on its way to the main looper), whose posts then run while
	 * this test's providers are there, and then alice's connection and dave's.
	 */
	@After
	public void endService() throws Exception {
		endAppThreads();
		if (service != null) {
			service.destroy();
		}
		if (dave != null) {
			Xmpp.quit(dave);
		}
		endAppThreads();
	}

	private static void endAppThreads() throws Exception {
		Xmpp.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getName()
				.startsWith("com.zalvitec.") && !WORKERS.contains(thread.getClass().getSimpleName())));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a file attached in dave's chat reaches dave byte for byte; the row shows progress, then sent. */
	@Test
	public void sendsFileToContact() throws Exception {
		dave = Xmpp.peer("dave");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(dave).addFileTransferListener(offers::add);
		service = Transfers.connect();
		MessengerManagerActivity chat = Transfers.chat(service, dave);
		File sent = Transfers.file("out" + System.nanoTime() + ".jpg", 300000);

		Transfers.attach(chat, sent);
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 5);
		FileTransferRequest offer = Xmpp.poll(offers);
		assertEquals(sent.getName(), offer.getFileName());
		File got = new File(sent.getParentFile(), "got");
		offer.accept().recieveFile(got);
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 4);
		assertArrayEquals(Transfers.bytes(sent), Transfers.bytes(got));
	}

	/** dave's offer shows with accept/reject; accepted it lands in the received folder and is scanned (from the app's own sender and from plain Smack); rejected, dave hears so. */
	@Test
	public void receivesFile() throws Exception {
		dave = Xmpp.peer("dave");
		service = Transfers.connect();
		MessengerManagerActivity chat = Transfers.chat(service, dave);
		File sent = Transfers.file("in" + System.nanoTime() + ".png", 150000);
		GroupFileTransferManager daveFiles = new GroupFileTransferManager(dave);

		OutgoingFileTransfer accepted = daveFiles.createOutgoingFileTransfer(Transfers.ALICE);
		accepted.sendFile(sent, "photo");
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 11);
		Transfers.tap(chat, sent.getName(), R.id.chat_item_beside_layout, true);
		// the media scan's completion turns the row into a received photo
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 9);
		assertEquals(FileTransfer.Status.complete, accepted.getStatus());
		File received = new File(AppConfig.receivedDir + Xmpp.ALICE, sent.getName());
		assertArrayEquals(Transfers.bytes(sent), Transfers.bytes(received));

		// a plain Smack sender's offer (stream id jsi_<n>) is a 1:1 file too
		File plain = Transfers.file("plain" + System.nanoTime() + ".jpg", 20000);
		OutgoingFileTransfer stock = new FileTransferManager(dave).createOutgoingFileTransfer(Transfers.ALICE);
		stock.sendFile(plain, "plain");
		Xmpp.waitFor(() -> Transfers.shown(chat, plain.getName()) == 11);
		Transfers.tap(chat, plain.getName(), R.id.chat_item_beside_layout, true);
		Xmpp.waitFor(() -> stock.isDone() && Transfers.shown(chat, plain.getName()) == 9);
		assertArrayEquals(Transfers.bytes(plain), Transfers.bytes(new File(AppConfig.receivedDir + Xmpp.ALICE, plain.getName())));

		File other = Transfers.file("no" + System.nanoTime() + ".txt", 1000);
		OutgoingFileTransfer rejected = daveFiles.createOutgoingFileTransfer(Transfers.ALICE);
		rejected.sendFile(other, "text");
		Xmpp.waitFor(() -> Transfers.shown(chat, other.getName()) == 11);
		Transfers.tap(chat, other.getName(), R.id.chat_item_beside_layout, false);
		// Smack sets the error status before the exception
		Xmpp.waitFor(() -> rejected.getException() != null);
		assertEquals(405, ((XMPPException) rejected.getException()).getXMPPError().getCode());
		assertEquals(-1, Transfers.row(chat, other.getName()));
	}

	/** cancelling a pending send tells dave and drops the row; a refused send shows failed and resends to the same row. */
	@Test
	public void cancelsAndResends() throws Exception {
		dave = Xmpp.peer("dave");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(dave).addFileTransferListener(offers::add);
		PacketCollector notices = dave.createPacketCollector(new PacketTypeFilter(StreamInitiationNotify.class));
		service = Transfers.connect();
		MessengerManagerActivity chat = Transfers.chat(service, dave);

		File cancelled = Transfers.file("cancel" + System.nanoTime() + ".pdf", 5000);
		Transfers.attach(chat, cancelled);
		FileTransferRequest offer = Xmpp.poll(offers);
		Xmpp.waitFor(() -> Transfers.shown(chat, cancelled.getName()) == 5);
		Transfers.tap(chat, cancelled.getName(), R.id.chat_item_beside_layout, true);
		StreamInitiationNotify notice = (StreamInitiationNotify) notices.nextResult(10000);
		assertEquals(StreamInitiationNotify.State.cancel, notice.getState());
		assertTrue(notice.getSessionID().startsWith(offer.getStreamID() + ":"));
		assertEquals(-1, Transfers.row(chat, cancelled.getName()));

		File resent = Transfers.file("again" + System.nanoTime() + ".pdf", 80000);
		Transfers.attach(chat, resent);
		Xmpp.poll(offers).reject();
		Xmpp.waitFor(() -> Transfers.shown(chat, resent.getName()) == 6);
		Transfers.tap(chat, resent.getName(), R.id.chat_item_beside_layout, true);
		File got = new File(resent.getParentFile(), "got");
		Xmpp.poll(offers).accept().recieveFile(got);
		Xmpp.waitFor(() -> Transfers.shown(chat, resent.getName()) == 4);
		assertArrayEquals(Transfers.bytes(resent), Transfers.bytes(got));
	}

	/** a file sent into a room goes to the member in parts of the app's own protocol; the row lists the member's progress, the member's completion notice ends it as sent. */
	@Test
	public void sendsFileIntoRoom() throws Exception {
		dave = Xmpp.peer("dave");
		String room = "transfer9-" + System.nanoTime() + "@conference.localhost";
		MultiUserChat muc = new MultiUserChat(dave, room);
		muc.join(Base64.encodeToString(dave.getUser().getBytes(), Base64.NO_WRAP));
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		File got = new File(Files.createTempDirectory("dave").toFile(), "got");
		GroupFileTransferManager daveFiles = new GroupFileTransferManager(dave);
		// dave's side of the protocol: each part is written at its range, then a completion notice
		// goes back (off the listener thread, which delivers the bytestream's own packets)
		daveFiles.addFileTransferListener(request -> new Thread(() -> {
			GroupFileTransferRequest part = (GroupFileTransferRequest) request;
			try {
				part.acceptGroupFileTransfer().writePacketStream(part.getStreamFile(), got);
			} catch (XMPPException e) {
				throw new IllegalStateException(e);
			}
			StreamInitiationNotify done = new StreamInitiationNotify();
			done.setType(IQ.Type.SET);
			done.setTo(request.getRequestor());
			done.setSesssionID(request.getStreamID());
			done.setState(StreamInitiationNotify.State.complete);
			dave.sendPacket(done);
		}).start());
		service = Transfers.connect();
		Xmpp.bindScreens(service, room);
		MessengerManagerActivity chat = Robolectric.buildActivity(MessengerManagerActivity.class,
				new Intent().putExtra("jid", "dave@localhost").putExtra("room", room)).setup().get();
		File sent = Transfers.file("room" + System.nanoTime() + ".zip", 120000);

		Transfers.attach(chat, sent);
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 7);
		MessageInfo row = (MessageInfo) Transfers.list(chat).getAdapter().getItem(Transfers.row(chat, sent.getName()));
		assertEquals(dave.getUser(), ((TransferItem) row.getGroupProgressInfos().get(0)).getId());
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 4);
		assertArrayEquals(Transfers.bytes(sent), Transfers.bytes(got));
	}
	/** photos picked from a media-store folder reach dave byte for byte; the chat's gallery lists the sent photos and opens one full screen. */
	@Test
	public void sendsPhotosAndShowsGallery() throws Exception {
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		dave = Xmpp.peer("dave");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(dave).addFileTransferListener(offers::add);
		service = Transfers.connect();
		ActivityController<MessengerManagerActivity> screen = Transfers.chatScreen(service, dave);
		MessengerManagerActivity chat = screen.get();
		File folder = new File(Files.createTempDirectory("sdcard").toFile(), "Camera9");
		Transfers.photo(folder, "wide.jpg", 64, 48);
		Transfers.photo(folder, "tall.jpg", 48, 64);

		// attach → several photos: the phone's photo folders, then the folder's photos, both picked
		chat.findViewById(R.id.mess_manager_chat_add_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_option_2).performClick();
		PhotoListActivity buckets = Robolectric.buildActivity(PhotoListActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView list = (ListView) buckets.findViewById(R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		PhotoManagerActivity grid = Robolectric.buildActivity(PhotoManagerActivity.class,
				shadowOf(buckets).getNextStartedActivity()).setup().get();
		GridView photos = (GridView) grid.findViewById(R.id.grib_view);
		assertEquals(2, photos.getCount());
		// the thumbnails take the place of the grid's placeholder, which stays whole for other cells
		Xmpp.waitFor(() -> photos.getChildAt(0).findViewById(R.id.mail_grid_item_image).getVisibility() == View.VISIBLE
				&& photos.getChildAt(1).findViewById(R.id.mail_grid_item_image).getVisibility() == View.VISIBLE);
		assertFalse(((BitmapDrawable) grid.getDrawable(R.drawable.photo_placeholder)).getBitmap().isRecycled());
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		assertEquals("Camera9 (2/2)", ((TextView) grid.findViewById(R.id.photo_text_view)).getText().toString());
		grid.findViewById(R.id.send_btn).performClick();
		screen.newIntent(shadowOf(grid).getNextStartedActivity());
		for (int i = 0; i < 2; i++) {
			FileTransferRequest offer = Xmpp.poll(offers);
			File got = new File(folder.getParentFile(), offer.getFileName());
			offer.accept().recieveFile(got);
			Xmpp.waitFor(() -> Transfers.shown(chat, got.getName()) == 4);
			assertArrayEquals(Transfers.bytes(new File(folder, got.getName())), Transfers.bytes(got));
		}

		// the chat's gallery (tab menu → photo) holds the sent photos; a tap shows one full size
		chat.findViewById(R.id.mess_manager_show_tab_btn).performClick();
		chat.findViewById(R.id.tab_photo).performClick();
		PhotoManagerActivity gallery = Robolectric.buildActivity(PhotoManagerActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		GridView media = (GridView) Transfers.laidOut(gallery.findViewById(R.id.grib_view));
		assertEquals(2, media.getCount());
		File tapped = new File(((ImageInfo) media.getItemAtPosition(1)).getPath());
		media.performItemClick(media.getChildAt(1), 1, 0);
		ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) Transfers.laidOut(((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0));
		Bitmap shown = ((BitmapDrawable) ((PhotoPagerAdapter) pager.getAdapter()).getPhotoItem(pager.getCurrentItem())
				.getImageView().getDrawable()).getBitmap();
		BufferedImage photo = ImageIO.read(tapped);
		assertEquals(photo.getWidth() + "x" + photo.getHeight(), shown.getWidth() + "x" + shown.getHeight());
	}
}
