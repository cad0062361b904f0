/*
 * Receives one partition's range into the transfer's file on its own thread. It then marks the
 * part done and, for a part with data, relays it to further rooms. On any exception the part goes
 * back to idle, so addGroupPart can accept it again.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import org.jivesoftware.smackx.filetransfer.group.GroupIncomingFileTransfer;

class PartitionWriter extends Thread {
	final FilePartition partition;
	private GroupIncomingFileTransfer transfer;

	public PartitionWriter(FilePartition partition,
			GroupIncomingFileTransfer transfer) {
		super();
		this.partition = partition;
		this.transfer = transfer;
	}

	public void cancel() {
		this.transfer.cancel();
	}

	public long getBytesWritten() {
		return transfer == null ? 0L : transfer.getAmountWritten();
	}

	@Override
	public void run() {
		try {
			this.transfer.writePacketStream(this.partition.fileInfo,
					this.partition.transfer.getFile());
			// A single-file transfer that has already finished stops here without marking the part
			// done; otherwise its completed-part count and byte total are advanced.
			if (((this.partition.transfer instanceof SingleFileTransfer))
					&& this.partition.transfer.finished)
				return;
			if ((this.partition.transfer instanceof SingleFileTransfer)) {
				((SingleFileTransfer) this.partition.transfer)
						.onPartProgress(
								this.partition.partIndex,
								this.partition.fileInfo.getRange().getLength());
			}
			this.partition.setStateDone();
			if (!Long.valueOf(this.partition.fileInfo.getRange().getLength())
					.equals(Long.valueOf(0L))) {
				this.partition.sendToRooms();
			}
		} catch (Exception e) {
			Log.e("group file transfer", String.valueOf(e.getMessage()), e);
			this.partition.setStateIdle();
		}
	}
}
