package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferRequest;

/**
 * Handles a further part offered for a group file already announced. While the user has not yet
 * accepted the file the offer waits (as long as the sender waits for an answer). A part already
 * received or receiving is refused; a finished or dropped file is rejected; otherwise the part is
 * accepted into the file.
 */
class GroupRequestTask implements Runnable {

	private static final long MAX_WAIT = 1200000L;

	final XmppConnection service;
	private final GroupFileTransferRequest request;

	GroupRequestTask(XmppConnection service, GroupFileTransferRequest request) {
		this.service = service;
		this.request = request;
	}

	public void run() {
		try {
			String[] seg = request.getStreamID().split(":");
			String key = seg[0] + ":" + seg[1] + ":" + seg[2];
			long until = System.currentTimeMillis() + MAX_WAIT;
			AbstractFileTransfer stream = (AbstractFileTransfer) service.fileStreamsByKey.get(key);
			while (stream != null && stream.getFile() == null && !stream.isFinished()
					&& System.currentTimeMillis() < until) {
				Thread.sleep(500L);
				stream = (AbstractFileTransfer) service.fileStreamsByKey.get(key);
			}
			if (stream == null || stream.getFile() == null || stream.isFinished()) {
				service.rejectFileRequest(request);
				return;
			}
			if (stream.isPartActive(seg[4])) {
				request.reject();
				return;
			}
			stream.addGroupPart(request.getStreamFile(), seg[3], seg[4], request.acceptGroupFileTransfer());
		} catch (Exception e) {
			Log.e("group file transfer", "request " + request.getStreamID(), e);
		}
	}
}
