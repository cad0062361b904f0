package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * A delivery receipt marks the own message with that packet id as delivered (read = 1).
 */
class ReceiptListener implements ReceiptReceivedListener {

	final XmppConnection service;

	ReceiptListener(XmppConnection service) {
		this.service = service;
	}

	public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
		service.markMessageReadByPid(receiptId, 1);
	}
}
