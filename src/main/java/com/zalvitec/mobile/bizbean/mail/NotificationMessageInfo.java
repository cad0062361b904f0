/*
 * Parses a notification text of CRLF-separated lines into five positional fields: mailbox,
 * address, personal name, message id and subject. Lines after the fifth are ignored, and missing
 * lines leave the defaults, which are null for mailBox and empty text for the rest.
 */
package com.zalvitec.mobile.bizbean.mail;

public class NotificationMessageInfo {
	private String mailBox = null;
	private String address = "";
	private String personal = "";
	private String messageId = "";
	private String subject = "";

	public NotificationMessageInfo(String msgDetail) {
		parse(msgDetail);
	}

	/**
	 * Prints the parse of a sample with two empty inner lines, showing that empty lines still hold
	 * their positions.
	 */
	public static void main(String[] args) {
		NotificationMessageInfo n = new NotificationMessageInfo("jsmith" + "\r\n" +
				"" + "\r\n" +
				"" + "\r\n" +
				"dafdaf" + "\r\n" +
				"dafds");
		System.out.println(n.toString());
	}

	private void parse(String msgDetail) {
		// String.split drops trailing empty strings, so "box\r\n\r\n" yields one item and address
		// stays empty; a null msgDetail throws NullPointerException.
		String[] arrItem = msgDetail.split("\r\n");
		if (arrItem.length > 0)
			mailBox = arrItem[0];
		if (arrItem.length > 1)
			address = arrItem[1];
		if (arrItem.length > 2)
			personal = arrItem[2];
		if (arrItem.length > 3)
			messageId = arrItem[3];
		if (arrItem.length > 4)
			subject = arrItem[4];
	}

	public String getAddress() {
		return address;
	}

	public String getMailBox() {
		return mailBox;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getPersonal() {
		return personal;
	}

	public String getSubject() {
		return subject;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMailBox(String mailBox) {
		this.mailBox = mailBox;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setPersonal(String personal) {
		this.personal = personal;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "mailbox=" + mailBox + ",address=" + address + ",personal=" + personal + ",messageId=" + messageId + ",subject=" + subject;
	}
}
