/*
 * Watches one Smack file transfer from a background thread, polling every 200 ms and reporting
 * progress to the connection until the transfer ends. It then reports the result through
 * onFileTransferComplete, with direction 1 for receiving or 0 for sending and status 1 or -1. run
 * first registers the monitor in fileRequestsById under its id. Setting the cancelled field makes
 * the loop remove that entry and return without any completion report.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;

class FileTransferMonitor extends Thread {
	final XmppConnection manager;
	FileTransfer transfer;
	volatile boolean cancelled;
	String peerJid;
	String filePath;
	String fileName;
	int waitingPolls = 0;
	int stalledPolls = 0;
	double progress;
	long id;

	public FileTransferMonitor(XmppConnection manager, FileTransfer transfer,
			String peer, long id) {
		this.manager = manager;
		this.transfer = transfer;
		peerJid = peer;
		this.id = id;
	}

	public FileTransferMonitor(XmppConnection manager, FileTransfer transfer,
			String jid, String fileName, String filePath, long id) {
		this.manager = manager;
		this.transfer = transfer;
		peerJid = jid;
		this.fileName = fileName;
		this.filePath = filePath;
		this.id = id;
	}

	private void monitorTransfer() {
		boolean isReceiving = transfer instanceof IncomingFileTransfer;

		// stays set if the loop ends by an exception
		boolean cancelled = true;
		try
		{
			while (true)
			{
				if (transfer.isDone())
				{
					cancelled = false;
					break;
				}
				if (this.cancelled)
				{
					manager.fileRequestsById.remove(Long.valueOf(id));
					return;
				}
				if (transfer.getException() != null)
				{
					transfer.cancel();
					cancelled = true;
					break;
				}
				if (transfer.getStatus().equals(Status.error))
				{
					transfer.cancel();
					cancelled = true;
					break;
				}
				// Polls during stream or transfer negotiation count toward waitingPolls. After
				// that, stalledPolls counts consecutive polls with unchanged progress and resets
				// when progress moves; progress starts at 0, so a first poll at 0 already counts
				// as stalled.
				if ((!transfer.getStatus().equals(Status.negotiating_stream)) && (!transfer.getStatus().equals(Status.negotiating_transfer)))
				{
					if (progress == transfer.getProgress())
					{
						stalledPolls += 1;
					}
					else
					{
						stalledPolls = 0;
						progress = transfer.getProgress();
					}
				}
				else
				{
					waitingPolls += 1;
				}
				// 1000 negotiation polls, about 200 seconds of sleeps, end as a failure.
				if (waitingPolls >= 1000)
				{
					cancelled = true;
					break;
				}
				// Stalled counts of 2 to 499 skip the progress report; from 500 the reports
				// resume, and 1000 unchanged polls cancel the transfer.
				if ((stalledPolls > 1) && (stalledPolls < 500))
				{
					sleep(200L);
					continue;
				}
				if (stalledPolls >= 1000)
				{
					transfer.cancel();
					cancelled = true;
					break;
				}
				manager.notifyFileProgress(id, isReceiving ? 1 : 0, transfer.getStatus().toString(), (float)transfer.getProgress(), peerJid);
				sleep(200L);

			}

		}
		catch (Exception e)
		{}

		if (isReceiving)
		{
			// A receive that ended without error still fails unless progress reached exactly 1.0.
			if ((!cancelled) && (transfer.getProgress() != 1.0D))
			{
				cancelled = true;
			}
		}
		else if (!cancelled)
		{
			// a peer's refusal (forbidden) ends the send as a failure too
			if (transfer.getStatus().equals(Status.error) || transfer.getStatus().equals(Status.refused))
			{
				transfer.cancel();
				manager.sendStreamNotify(StreamInitiationNotify.State.error, fileName, filePath);
				cancelled = true;

			}

		}

		int status = 1;
		if (cancelled)
			status = -1;
		manager
				.onFileTransferComplete(isReceiving ? 1 : 0, status, id, peerJid);
	}

	@Override
	public void run() {
		this.manager.fileRequestsById.put(Long.valueOf(this.id), this);
		monitorTransfer();
	}
}
