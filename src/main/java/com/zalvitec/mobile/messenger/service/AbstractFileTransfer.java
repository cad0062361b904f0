/*
 * Holds the state shared by a partitioned file transfer: the local file and its size, the peer,
 * the stream id, and a list of FilePartition objects kept sorted by part index. Incoming parts
 * arrive through addGroupPart, which inserts or replaces a partition and starts its
 * PartitionWriter. isPartActive reads a part's state, and finishTransfer releases one recipient or
 * cancels every part. Stream id and part count must be set before parts are added, because each
 * FilePartition copies both into its own stream id when it is constructed.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.filetransfer.group.GroupIncomingFileTransfer;
import org.jivesoftware.smackx.packet.GroupStreamFile;

/**
 * Shared state of a transfer split into parts. In the subclasses, transferId holds the transfer id
 * that is reported back in completion callbacks.
 */
abstract class AbstractFileTransfer {
	protected File file;
	protected List parts;
	protected int partCount;
	protected String jid;
	protected String streamId;
	protected String peerName;
	final XmppConnection manager;
	protected long fileSize;
	protected long transferId;
	boolean finished;

	/**
	 * A transfer starts with one part, transfer id 0, and not finished.
	 */
	public AbstractFileTransfer(XmppConnection manager) {
		this.manager = manager;
		this.parts = new ArrayList();
		this.partCount = 1;
		this.transferId = 0L;
		this.finished = false;
	}

	public String getJid() {
		return this.jid;
	}

	public void setPartCount(int count) {
		this.partCount = count;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void addGroupPart(GroupStreamFile fileInfo, String streamId,
			String partIdStr, GroupIncomingFileTransfer transfer) {
		// A leading "pid" prefix is stripped, so "pid007" and "7" both give index 7; a malformed
		// id throws NumberFormatException to the caller, since parsing happens outside the try.
		int pid = Integer.parseInt(partIdStr.indexOf("pid") == 0 ? partIdStr
				.substring(3) : partIdStr);
		// A part is skipped only when all partCount parts are present and the one at position pid
		// is done (state 2); that positional lookup relies on the full sorted list holding indices
		// 0 to partCount-1.
		if ((this.parts.size() != this.partCount)
				|| (((FilePartition) this.parts.get(pid)).getState() != 2))
			try {
				FilePartition part = new FilePartition(this.manager, pid,
						fileInfo, streamId, this);
				// The list is kept sorted by part index; a part with the same index is replaced.
				int pos = 0;
				// Example: with indices [0, 2] and pid 1 the scan stops at pos 1, giving [0, 1,
				// 2].
				while (pos < this.parts.size()
						&& ((FilePartition) this.parts.get(pos)).getPartIndex() < pid) {
					pos++;
				}
				if (pos < this.parts.size()
						&& ((FilePartition) this.parts.get(pos)).getPartIndex() == pid) {
					this.parts.set(pos, part);
				} else {
					this.parts.add(pos, part);
				}
				part.startReceiving(transfer);
			} catch (Exception e) {
				Log.e("group file transfer", "Part receive failed", e);
			}
	}

	public List getParts() {
		return this.parts;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public File getFile() {
		return this.file;
	}

	public void setPeerName(String name) {
		this.peerName = name;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public boolean isPartActive(String partIdStr) {
		int pid = Integer.parseInt(partIdStr.indexOf("pid") == 0 ? partIdStr
				.substring(3) : partIdStr);
		// Until every part has arrived, positions do not match indices, so the part is searched by
		// index and a missing one counts as inactive; active means pending or done (state not 0).
		if (this.parts.size() != this.partCount) {
			Iterator localIterator = this.parts.iterator();
			while (localIterator.hasNext()) {
				FilePartition part = (FilePartition) localIterator.next();
				if (part.getPartIndex() == pid) {
					return part.getState() != 0;
				}
			}
			return false;
		}
		return ((FilePartition) this.parts.get(pid)).getState() != 0;
	}

	public int getPartCount() {
		return this.partCount;
	}

	public void finishTransfer(String jid) {
		this.finished = true;
		Iterator localIterator = this.parts.iterator();
		while (localIterator.hasNext()) {
			FilePartition part = (FilePartition) localIterator
					.next();
			// A non-null jid releases only that recipient's sender from each part; null cancels
			// every part outright.
			if (jid != null)
				part.releaseJid(jid);
			else
				part.cancel();
		}
	}

	public String getStreamId() {
		return this.streamId;
	}

	public long getTransferId() {
		return this.transferId;
	}

	public String getPeerName() {
		return this.peerName;
	}

	public boolean isFinished() {
		return this.finished;
	}
}
