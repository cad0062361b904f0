package com.zalvitec.mobile.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	/** Job 1: a file attached in bob's chat reaches bob byte for byte; the row shows progress, then sent. */
	@Test
	public void sendsFileToContact() throws Exception {
		XMPPConnection bob = Xmpp.peer("bob", "peer9");
		BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
		new FileTransferManager(bob).addFileTransferListener(offers::add);
		ServiceController<DubuMessengerService> service = Transfers.connect();
		MessengerManagerActivity chat = Transfers.chat(service, Xmpp.BOB);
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
		bob.disconnect();
	}

	/** Job 2: bob's offer shows with accept/reject; accepted it lands in the received folder and is scanned; rejected, bob hears so. */
	@Test
	public void receivesFile() throws Exception {
		XMPPConnection bob = Xmpp.peer("bob", "peer9");
		ServiceController<DubuMessengerService> service = Transfers.connect();
		MessengerManagerActivity chat = Transfers.chat(service, Xmpp.BOB);
		File sent = Transfers.file("in" + System.nanoTime() + ".png", 150000);
		GroupFileTransferManager bobFiles = new GroupFileTransferManager(bob);

		OutgoingFileTransfer accepted = bobFiles.createOutgoingFileTransfer(Transfers.ALICE);
		accepted.sendFile(sent, "photo");
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 11);
		Transfers.tap(chat, sent.getName(), R.id.chat_item_beside_layout, true);
		// the media scan's completion turns the row into a received photo
		Xmpp.waitFor(() -> Transfers.shown(chat, sent.getName()) == 9);
		assertEquals(FileTransfer.Status.complete, accepted.getStatus());
		File received = new File(AppConfig.receivedDir + Xmpp.ALICE, sent.getName());
		assertArrayEquals(Transfers.bytes(sent), Transfers.bytes(received));

		File other = Transfers.file("no" + System.nanoTime() + ".txt", 1000);
		OutgoingFileTransfer rejected = bobFiles.createOutgoingFileTransfer(Transfers.ALICE);
		rejected.sendFile(other, "text");
		Xmpp.waitFor(() -> Transfers.shown(chat, other.getName()) == 11);
		Transfers.tap(chat, other.getName(), R.id.chat_item_beside_layout, false);
		Xmpp.waitFor(() -> rejected.isDone());
		assertEquals(405, ((XMPPException) rejected.getException()).getXMPPError().getCode());
		assertEquals(-1, Transfers.row(chat, other.getName()));
		service.destroy();
		bob.disconnect();
	}
}
