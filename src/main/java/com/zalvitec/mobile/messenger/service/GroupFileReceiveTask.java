package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;

import java.io.File;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferRequest;
import org.jivesoftware.smackx.filetransfer.group.GroupIncomingFileTransfer;

/**
 * Receives the first accepted part of a group file. The stream id
 * "room:mfid:smid:bsid:pidNNN:sopNNN" gives the stream key, the part and the part count; the
 * stream's SingleFileTransfer gets the target file and the part, and a TransferProgressThread
 * reports progress.
 */
class GroupFileReceiveTask implements Runnable {

	final XmppConnection service;
	private final FileTransferRequest request;
	private final long id;
	private final File file;
	private final GroupIncomingFileTransfer transfer;

	GroupFileReceiveTask(XmppConnection service, FileTransferRequest request, long id, File file,
			GroupIncomingFileTransfer transfer) {
		this.service = service;
		this.request = request;
		this.id = id;
		this.file = file;
		this.transfer = transfer;
	}

	public void run() {
		try {
			String[] seg = request.getStreamID().split(":");
			String key = seg[0] + ":" + seg[1] + ":" + seg[2];
			AbstractFileTransfer stream = (AbstractFileTransfer) service.fileStreamsByKey.get(key);
			if (!(stream instanceof SingleFileTransfer)) {
				stream = new SingleFileTransfer(service);
				stream.setTransferId(id);
				service.fileStreamsByKey.put(key, stream);
			}
			stream.setFile(file);
			stream.setFileSize(request.getFileSize());
			stream.setJid(seg[0] + DubuMessengerApplication.getDataStore(service.service).conferenceSuffix);
			stream.setPeerName(request.getRequestor());
			stream.setStreamId(key);
			stream.setPartCount(Integer.parseInt(seg[5].substring(3)));
			service.fileIdToKey.put(Long.valueOf(id), key);
			stream.addGroupPart(((GroupFileTransferRequest) request).getStreamFile(), seg[3], seg[4], transfer);
			new TransferProgressThread(service, (SingleFileTransfer) stream).start();
		} catch (Exception e) {
			Log.e("group file transfer", "receive " + request.getStreamID(), e);
			service.fileIdToKey.remove(Long.valueOf(id));
			transfer.cancel();
		}
	}
}
