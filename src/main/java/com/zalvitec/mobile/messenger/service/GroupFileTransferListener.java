package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/**
 * Every incoming file offer, one-to-one or group part, goes to handleIncomingFileRequest.
 */
class GroupFileTransferListener implements FileTransferListener {

	final XmppConnection service;

	GroupFileTransferListener(XmppConnection service) {
		this.service = service;
	}

	public void fileTransferRequest(FileTransferRequest request) {
		service.handleIncomingFileRequest(request);
	}
}
