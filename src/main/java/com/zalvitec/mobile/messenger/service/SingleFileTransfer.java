/*
 * Tracks a partitioned receive. Each finished part reported by PartitionWriter adds one to the
 * part count and its length to the byte total. Once either total reaches partCount or fileSize,
 * the receive is reported complete (direction 1, status 1) and a complete notify goes to the peer.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.packet.StreamInitiationNotify;

class SingleFileTransfer extends AbstractFileTransfer {
	final XmppConnection manager;
	private int completedParts = 0;
	private long transferredBytes = 0L;

	SingleFileTransfer(XmppConnection manager) {
		super(manager);
		this.manager = manager;
	}

	protected void onPartProgress(int partIndex, long length) {
		completedParts += 1;
		transferredBytes += length;
		checkComplete(partIndex);
	}

	protected void checkComplete(int partIndex) {
		if ((completedParts >= this.partCount) || (transferredBytes >= this.fileSize)) {
			manager.onFileTransferComplete(1, 1, transferId, file.getAbsolutePath());
			manager.sendStreamNotify(StreamInitiationNotify.State.complete,
					this.peerName, this.streamId);
		}
	}

	@Override
	public void finishTransfer(String jid) {
		super.finishTransfer(jid);
	}
}
