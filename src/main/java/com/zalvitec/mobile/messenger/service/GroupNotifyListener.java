package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.filetransfer.group.GroupFileTransferNotifyListener;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;

/**
 * Acts on si#notify notices. The session id starts with the three-segment stream key. For a group
 * file this client sends, "complete" lets the recipient's progress run to the end and any other
 * state drops that recipient. For a file this client receives, or a one-to-one transfer, a cancel
 * or error from the peer ends the transfer.
 */
class GroupNotifyListener implements GroupFileTransferNotifyListener {

	final XmppConnection service;

	GroupNotifyListener(XmppConnection service) {
		this.service = service;
	}

	public void handleNotify(StreamInitiationNotify notify) {
		if (notify.getSessionID() == null || notify.getState() == null)
			return;
		String[] seg = notify.getSessionID().split(":");
		if (seg.length < 3)
			return;
		String key = seg[0] + ":" + seg[1] + ":" + seg[2];
		String from = notify.getFrom();
		StreamInitiationNotify.State state = notify.getState();
		boolean ended = state == StreamInitiationNotify.State.cancel || state == StreamInitiationNotify.State.error;

		AbstractFileTransfer transfer = (AbstractFileTransfer) service.fileStreamsByKey.get(key);
		if (transfer instanceof GroupFileTransfer) {
			if (state == StreamInitiationNotify.State.complete)
				((GroupFileTransfer) transfer).restartSending(from);
			else
				transfer.finishTransfer(from);
		} else if (transfer != null) {
			if (ended) {
				transfer.finishTransfer(null);
				service.fileStreamsByKey.remove(key);
				service.onFileTransferComplete(1, -1, transfer.getTransferId(), "");
			}
		} else if (ended || state == StreamInitiationNotify.State.break_state) {
			Long id = (Long) service.fileIdsByStreamKey.remove(key);
			if (id == null)
				return;
			FileTransferMonitor monitor = (FileTransferMonitor) service.fileRequestsById.get(id);
			if (monitor != null)
				monitor.transfer.cancel();
			else if (service.requestsById.containsKey(id))
				service.onFileTransferComplete(1, -1, id.longValue(), "");
		}
	}
}
