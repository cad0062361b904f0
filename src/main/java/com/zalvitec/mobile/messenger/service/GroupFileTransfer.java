/*
 * Sends one file to the rooms a jid has joined, split into FilePartition ranges. The constructor
 * builds the stream id, then collects each new room as a recipient with its own FileSendThread,
 * and only then creates the parts. That order matters because the part count depends on the room
 * count, and each part copies the stream id and the final part count. Recipients that accept are
 * marked free and given idle parts, while rejected or released recipients are removed and their
 * work is reassigned. The send is reported complete when the accepted count reaches the number of
 * remaining recipients, and failed when none remain.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.GroupStreamFile;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;

import com.zalvitec.mobile.utils.TextHelper;

class GroupFileTransfer extends AbstractFileTransfer {
	final XmppConnection manager;
	
	private List recipients = new ArrayList();
	private Map receivers = new HashMap();
	private int retryCount = 0;
	private int roomCount = 0;
	private int acceptedCount = 0;
	/**
	 * Returns the position of the first recipient whose PeerTag.equals matches the jid string, or
	 * -1.
	 */
	final synchronized int indexOfRecipient(String jid)
	{	
		for (int i = 0; i < this.recipients.size(); i++){
			if (((PeerTag) this.recipients.get(i)).equals(jid))
				return i;
		}
		return -1;
	}

	private String generateId(String preStr) {
		String random = RandomStringUtils.random(12, true, true);
		return preStr + random;
	}

	private void loadJoinedRooms() {
		int cnt = 0;
		Iterator joinedRooms = MultiUserChat.getJoinedRooms(manager.connection, jid);

		while (joinedRooms.hasNext()) {
			
		
		 // Room entries containing the local user are skipped, and a room whose part before "/"
		 // already appears in a recipient name counts as known; roomCount ends as the number of
		 // recipients added by this call.
		 String room =TextHelper.decodeBase64Segment( (String) joinedRooms.next());
			String[] parts = room.split("/");
			if (room.indexOf(manager.connection.getUser()) >= 0) {
				// do nothing
			} else {
				boolean isNew = true;
				Iterator localIterator2 = this.recipients.iterator();
				while (localIterator2
						.hasNext()) {
					PeerTag recipient = (PeerTag) localIterator2
							.next();
					if (recipient.getName().contains(parts[0])) {
						isNew = false;
					}
				}

				if (isNew) {

					PeerTag tag = new PeerTag(
							manager, room);
					recipients.add(tag);
					FileSendThread sender = new FileSendThread(manager, room, this);
					receivers.put(room, sender);

					cnt += 1;
				}
			}
		}

		this.roomCount = cnt;
	}

	private synchronized void assignPartsToRecipients() {
		if( recipients.size() == 0 ) return;
		
		
		for(int i = 0; i < parts.size() ; i++)
		{
			// Each idle part goes to the first recipient with count 1, the mark set by
			// acceptRecipient, so several parts can land on the same recipient.
			if( ((FilePartition) parts.get(i)).getState() == FilePartition.STATE_IDLE )
			{
				for( int j = 0; j < recipients.size(); j++ )
				{
					if( ((PeerTag)recipients.get(j)).getCount() == 1 ) //if free
					{
						String free = (( PeerTag)recipients.get(j)).getName();
				        ((FilePartition) parts.get(i)).startSending(free);
						break;
					}
				}
			}
		}
    }

	private int createParts() {
		int localRoomCount = roomCount;
		partCount = computePartCount();
		// With no rooms, computePartCount gives 0 and no parts are made.
		if (partCount <= 0)
			return 1;
		long partitionSize;
		int start;
		if (partCount == 1) {
			partitionSize = fileSize;
			start = 0;
		} else {
			// With several rooms, one zero-length leading part is added per room and the data is
			// split over the rest. Example: 2 rooms and 12582912 bytes give 3 data parts and size
			// 12582912/5 = 2516582, so parts 0 and 1 are empty, parts 2 and 3 hold 2516582 bytes
			// each, and part 4 takes the remaining 7549748.
			partitionSize = fileSize / (partCount + localRoomCount);
			partCount += localRoomCount;
			start = localRoomCount;
		}

		// This local shadows the field and holds the running offset of the next part.
		long fileSize = 0;
		for (int i = 0; i < partCount; i++) {
			String fileName = file.getName();
			String filePath = file.getAbsolutePath();
			long lenFile = file.length();
			long length = partitionSize;
			long offset = fileSize;

			if (i < start) {
				length = 0L;
			} else if ((partCount == 1) || (i < partCount - 1))
				length = partitionSize;
			else
				length = lenFile - fileSize;

			GroupStreamFile fileInfo = new GroupStreamFile(
					fileName, lenFile);
			fileInfo.getStreamTrace().getInfos()
					.add(manager.connection.getUser());

			fileInfo.setRanged(true);
			fileInfo.getRange().setOffset(offset);
			fileInfo.getRange().setLength(length);

			String partId = generateId("bsid");

			FilePartition part = new FilePartition(manager, i, fileInfo, partId,
					this);
			parts.add(part);
			fileSize += length;
		}

		return 0;
	}

	private String generateStreamId() {
		// The jid must contain "@"; its local part is joined by colons with two prefixed
		// 12-character random alphanumeric ids.
		String at_mail = jid.substring(0, jid.indexOf("@"));
		StringBuilder sb = new StringBuilder();

		String mf = "mfid1";
		mf = generateId(mf + "_");

		String sm = generateId("smid");

		sb.append(at_mail).append(":").append(mf).append(":").append(sm);
		return sb.toString();
	}

	public GroupFileTransfer(XmppConnection manager, File file, String jid,
			long id) {
		super(manager);
		this.manager = manager;
		this.file = file;
		this.fileSize = file.length();
		this.jid = jid;
		this.transferId = id;

		this.streamId = generateStreamId();
		loadJoinedRooms();
		createParts();

	}

	public void restartSending(String jid) {
		FileSendThread sender = (FileSendThread) this.receivers.get(jid);
		if (sender != null) {
			// A dead sender that failed is replaced by a new thread that starts accelerated; a
			// live or unfailed sender is only accelerated. Unknown jids are ignored.
			if ((!sender.isAlive()) && (sender.failed)) {
				FileSendThread thread = new FileSendThread(this.manager,
						jid, this, true);
				this.receivers.put(jid, thread);
				thread.accelerate();
				thread.start();
			} else {
				sender.accelerate();
			}
		}
	}

	public synchronized void cancelAll() {
		// Only notifies each recipient that the stream is cancelled; no threads are stopped here.
		Iterator localIterator = this.recipients.iterator();
		while (localIterator.hasNext()) {
			PeerTag recipient = (PeerTag) localIterator.next();
			this.manager.sendStreamNotify(StreamInitiationNotify.State.cancel,
					recipient.getName(), this.streamId);
		}
	}

	protected void onPartSent(int partIndex) {
		// partIndex is not used; completion depends only on acceptedCount matching the current
		// recipient count, so a rejection can also complete the send.
		if( acceptedCount == recipients.size() )
		{
			manager.onFileTransferComplete( 0, 1, transferId, file.getAbsolutePath() );
		}
	}

	public synchronized void rejectRecipient(String jid, int part) {
		int index = indexOfRecipient(jid);
		
		Log.e("Smackable.errorSendPartition", "location: " + index + " , jid = " + jid);

		if (index != -1) {
			this.recipients.remove(index);
		}

		// With no recipients left, the whole transfer is reported as failed (-1). Otherwise the
		// parts are reassigned among the rest, and the transfer is complete if all of them are done.
		if (recipients.size() == 0) { 
			this.manager.broadcastSendFileStatus("", "all_reject", getTransferId() ); 
			manager.onFileTransferComplete(0, -1, transferId, file.getAbsolutePath());
		}
		else{
			assignPartsToRecipients();
			this.manager.broadcastSendFileStatus(jid, "reject", getTransferId() ); 
			onPartSent(index);
		}
	}

	public synchronized void acceptRecipient(String jid, int part) {
		int index = indexOfRecipient(jid);
		if (index != -1){
			((PeerTag)recipients.get(index)).setCount(1);
		}
		assignPartsToRecipients();
	}

	public void startReceiver(String jid) {
		FileSendThread sender = (FileSendThread) this.receivers.get(jid);
		if ((sender != null) && (!sender.isAlive()))
			sender.start();
	}

	public synchronized String getRecipientJids() {
		String jids = "";
		Iterator localIterator = this.recipients.iterator();
		while (localIterator.hasNext()) {
			PeerTag recipient = (PeerTag) localIterator.next();
			if (StringUtils.isBlank(jids)) {
				jids += recipient.getName();
			} else {
				jids += ",";
				jids += recipient.getName();
			}
		}

		return jids;
	}

	public void assignRecipientStreams() {
	    // Pairs part i with recipient i, so there must be at least as many parts as recipients;
	    // with several rooms these are the zero-length leading parts.
	    for( int i = 0; i < recipients.size(); i++ ){
	      ((FilePartition) this.parts.get(i)).startSending(((PeerTag)recipients.get(i)).getName());
	    }
	}

	// one part per started 5 MiB (at most 999), but no part larger than 2 GiB
	int computePartCount() {
		int result;
		long count;

		if (roomCount == 0) {
			result = 0;
		}
		else if (roomCount == 1) {
			result = 1;
		} else {
			// With several rooms the count starts at roomCount and only grows. Example: for 2
			// rooms and 12 MiB, 2 × 5 MiB is too small, so 12 MiB / 5 MiB rounded up gives 3.
			count = roomCount;
			if (count * 5242880L < fileSize) {
				count = fileSize / 5242880L;
				if (fileSize % 5242880L > 0L) {
					count += 1L;
				}

				if (count > 999L)
					count = 999L;
			}

			if (count * 2147483648L < fileSize) {
				count = fileSize / 2147483648L;
				if (fileSize % 2147483648L > 0L) {
					count += 1L;
				}
			}

			if (count > 999L) {
				count = 999L;
			}
			result = (int) count;
		}

		return result;
	}
	
	@Override
	public void finishTransfer(String jid) {
		Log.e("OUT CANCEL ", "" + jid);
		super.finishTransfer(jid);
		
		// The base class releases this jid from every part, which may already reject the
		// recipient; the index check keeps it from being rejected twice.
		if( jid != null )
		{
			int index = indexOfRecipient(jid);
			if( index != -1 )
			{
				rejectRecipient(jid, index);
			}
		}
}
	public synchronized void markRecipientDone(String jid){
		int index = indexOfRecipient(jid);
		if( index != -1 )
			acceptedCount++;
		onPartSent(index);
	}
}
