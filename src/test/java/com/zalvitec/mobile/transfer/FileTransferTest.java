package com.zalvitec.mobile.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.control.messenger.transfer.TransferItem;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	/** Job 1: a file attached in dave's chat reaches dave byte for byte; the row shows progress, then sent. */
	@Test
	public void sendsFileToContact() throws Exception {
		XMPPConnection dave = Xmpp.peer("dave");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(dave).addFileTransferListener(offers::add);
		ServiceController<DubuMessengerService> service = Transfers.connect();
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
		service.destroy();
		dave.disconnect();
	}

	/** Job 2: dave's offer shows with accept/reject; accepted it lands in the received folder and is scanned (from the app's own sender and from plain Smack); rejected, dave hears so. */
	@Test
	public void receivesFile() throws Exception {
		XMPPConnection dave = Xmpp.peer("dave");
		ServiceController<DubuMessengerService> service = Transfers.connect();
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
		Xmpp.waitFor(() -> rejected.isDone());
		assertEquals(405, ((XMPPException) rejected.getException()).getXMPPError().getCode());
		assertEquals(-1, Transfers.row(chat, other.getName()));
		service.destroy();
		dave.disconnect();
	}

	/** Job 3: cancelling a pending send tells dave and drops the row; a refused send shows failed and resends to the same row. */
	@Test
	public void cancelsAndResends() throws Exception {
		XMPPConnection dave = Xmpp.peer("dave");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(dave).addFileTransferListener(offers::add);
		PacketCollector notices = dave.createPacketCollector(new PacketTypeFilter(StreamInitiationNotify.class));
		ServiceController<DubuMessengerService> service = Transfers.connect();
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
		service.destroy();
		dave.disconnect();
	}

	/** Job 4: a file sent into a room goes to the member in parts of the app's own protocol; the row lists the member's progress, the member's completion notice ends it as sent. */
	@Test
	public void sendsFileIntoRoom() throws Exception {
		XMPPConnection dave = Xmpp.peer("dave");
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
		ServiceController<DubuMessengerService> service = Transfers.connect();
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
		service.destroy();
		dave.disconnect();
	}
}
