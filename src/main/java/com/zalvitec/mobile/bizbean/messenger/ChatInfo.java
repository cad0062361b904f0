/*
 * Mutable record of one chat message: address parts, packet and group ids, plain and HTML text,
 * status and direction codes, time, unread count and flags. Every field except the HTML text is
 * public, so callers can read or write it directly or through the accessors, which add no checks.
 */
package com.zalvitec.mobile.bizbean.messenger;

public class ChatInfo {
	public String jid;
	public String resource;
	
	public String packetId;
	
	public String groupChatId;

	public String message;
	/**
	 * This is the only private field, so getHtmlMessage and setHtmlMessage are the only way to
	 * reach it, and it stays null until set.
	 */
	private String htmlMessage;
	public int deliveryStatus;
	public int direction;
	public long time; // message time
	/**
	 * The counters and flags start at zero, and deliveryStatus and direction also default to zero
	 * as int fields.
	 */
	public int numUnread = 0;
	public int msgEventFlag = 0;
	public int multicast = 0; //flag 1 is multicast message, default is 0
	public int getDeliveryStatus() {
		return deliveryStatus;
	}

	public int getDirection() {
		return direction;
	}

	public String getGroupChatId() {
		return groupChatId;
	}

	public String getHtmlMessage() {
		return htmlMessage;
	}

	public String getJid() {
		return jid;
	}

	public String getMessage() {
		return message;
	}

	public int getMsgEventFlag() {
		return msgEventFlag;
	}
	public int getMulticast() {
		return multicast;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public String getPacketId() {
		return packetId;
	}
	public String getResource() {
		return resource;
	}

	public long getTime() {
		return time;
	}

	public void setDeliveryStatus(int deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setGroupChatId(String groupChatId) {
		this.groupChatId = groupChatId;
	}

	public void setHtmlMessage(String htmlMessage) {
		this.htmlMessage = htmlMessage;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgEventFlag(int msgEventFlag) {
		this.msgEventFlag = msgEventFlag;
	}
	public void setMulticast(int multicast) {
		this.multicast = multicast;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
