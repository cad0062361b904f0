/*
 * Represents one byte range of a transfer and the threads that move it: a GroupFileSendThread for
 * its assigned recipient, a PartitionWriter when receiving, and relay senders to further rooms
 * once the range is received. Its state is idle (0), pending (1) or done (2). Other classes test
 * the raw numbers 0 and 2, and GroupFileTransfer hands only idle parts to free recipients.
 * releaseJid and cancel stop the threads and return the part to idle.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.filetransfer.group.GroupIncomingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.GroupStreamFile;

import com.zalvitec.mobile.utils.TextHelper;

class FilePartition {
	final static int STATE_IDLE = 0;
	final static int STATE_PENDING = 1;
	final static int STATE_DONE = 2;
	GroupFileSendThread sender;
	private int state;
	private PartitionWriter writer;
	private String pendingJid;
	private List senders;
	final XmppConnection manager;
	GroupStreamFile fileInfo;
	AbstractFileTransfer transfer;
	String streamId;
	int partIndex;

	public FilePartition(XmppConnection manager, int index,
			GroupStreamFile info, String streamId,
			AbstractFileTransfer transfer) {
		this.manager = manager;
		this.partIndex = 0;
		this.state = FilePartition.STATE_IDLE;
		this.pendingJid = "";
		this.senders = new ArrayList();
		this.sender = null;
		this.partIndex = index;
		this.fileInfo = info;
		this.transfer = transfer;
		buildStreamId(streamId);

	}

	private void buildStreamId(String streamId) {
		StringBuilder streamIdBuilder = new StringBuilder();
		// Builds "<transfer stream id>:<part id>:pid<index>:sop<part count>" with both numbers
		// zero-padded to three digits; index 7 of 12 ends in ":pid007:sop012". The transfer's part
		// count is read here, so it must already be final.
		streamIdBuilder.append(transfer.getStreamId()).append(":")
				.append(streamId).append(":pid")
				.append(String.format("%03d", partIndex)).append(":sop")
				.append(String.format("%03d", transfer.getPartCount()));
		this.streamId = streamIdBuilder.toString();

	}

	public int getPartIndex() {
		return partIndex;
	}

	public void startSending(String jid) {
		pendingJid = jid;

        if( sender == null )
            sender = new GroupFileSendThread(this, jid);

		// A running sender is left alone. A finished thread cannot be restarted, so a new one is
		// made for a different jid; for the same jid start() throws IllegalThreadStateException,
		// which is caught and logged.
		if (sender.isAlive()) {
		} else {
			if (sender.jid.equals(jid) == false) {
				sender = new GroupFileSendThread(this, jid);
			}

            try{
                sender.start();
            } catch (Exception e) {
            	Log.e("DubuMessenger.SmackableImp", e.getMessage());
            }
		}

	}

	public void startReceiving(GroupIncomingFileTransfer transfer) {
		writer = new PartitionWriter(this, transfer);
		writer.start();

	}

	public int getState() {
		return this.state;
	}

	public void releaseJid(String jid) {
		if ((this.sender != null) && (this.sender.jid.equals(jid))) {
			this.sender.cancel();
			// The recipient is also dropped from a group transfer, which then reassigns idle parts
			// among the remaining recipients.
			if ((this.transfer instanceof GroupFileTransfer)) {
				((GroupFileTransfer) this.transfer).rejectRecipient(jid,
						this.partIndex);
			}
			this.sender = null;
		}
		// Zero-length parts keep their state, so only parts carrying data go back to idle for
		// reassignment.
		if ((this.pendingJid != null) && (this.pendingJid.equals(jid))
				&& (this.fileInfo.getRange().getLength() != 0L)) {
			this.pendingJid = "";
			setStateIdle();
		}
	}

	public long getBytesTransferred() {
		long offset = 0L;

		// While receiving, the writer's count is used, clamped at 0; without a writer, a done part
		// counts its full range length and any other part counts 0.
		if (writer != null) {
			offset = this.writer.getBytesWritten();
			if (offset < 0L)
				offset = 0L;
		} else {
			if (getState() == 2) {
				offset = this.fileInfo.getRange().getLength();
			}
		}

		return offset;
	}

	public void sendToRooms() {
		try {
			// Only parts with data, or with no range, are relayed. The local user is added to the
			// stream trace, and each joined room not already listed gets its own relay sender,
			// kept in senders so cancel can stop it.
			if (fileInfo.getRange() == null
					|| !Long.valueOf(fileInfo.getRange().getLength())
							.equals(0L)) {
				if (fileInfo.getStreamTrace() != null) {
					fileInfo.getStreamTrace().getInfos()
							.add(manager.connection.getUser());
					Iterator joinedRooms = MultiUserChat
							.getJoinedRooms(manager.connection,
									this.transfer.getJid());
					while (joinedRooms.hasNext()) {
							String room = TextHelper.decodeBase64Segment( (String) joinedRooms.next());
						if (!fileInfo.getStreamTrace().getInfos()
										.contains(room)) {
							GroupFileSendThread subSender = new GroupFileSendThread(
									this, true, room);
							senders.add(subSender);
							subSender.start();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("group file transfer", e.getMessage());
		}
	}

	public void cancel() {
		this.pendingJid = "";
		setStateIdle();
		if (this.sender != null) {
			this.sender.cancel();
			this.sender = null;
		}
		if (this.writer != null) {
			this.writer.cancel();
		}
		Iterator localIterator = this.senders.iterator();
		while (localIterator.hasNext()) {
			GroupFileSendThread subSender = (GroupFileSendThread) localIterator
					.next();
			if (subSender != null)
				subSender.cancel();
		}
	}

	protected void setStatePending() {
		this.state = FilePartition.STATE_PENDING;
	}

	protected void setStateDone() {
		this.state = FilePartition.STATE_DONE;
	}

	protected void setStateIdle() {
		this.state = FilePartition.STATE_IDLE;
	}
}
