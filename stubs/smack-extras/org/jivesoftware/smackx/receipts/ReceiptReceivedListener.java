/*
 * Stand-in for aSmack's org.jivesoftware.smackx.receipts.ReceiptReceivedListener: told of each
 * XEP-0184 receipt that arrives; receiptId is the id of the acknowledged message.
 */
package org.jivesoftware.smackx.receipts;

public interface ReceiptReceivedListener {
	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
