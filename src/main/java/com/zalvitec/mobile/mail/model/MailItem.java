package com.zalvitec.mobile.mail.model;

/**
 * One row of the message table, as read by MessageStore.
 */
public class MailItem {

	private long id;
	private String messageId;
	private long uid;
	private long localFolderId;
	private String subject;
	private String date;
	private int flag;
	private String htmlContent;
	private String textContent;
	private int attachmentCount;
	private String mimeType;
	private int star;
	private String sender;
	private int hasAttachment;
	private String toList;
	private String ccList;
	private String bccList;
	private int loadedContent;
	private boolean read;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getLocalFolderId() {
		return localFolderId;
	}

	public void setLocalFolderId(long localFolderId) {
		this.localFolderId = localFolderId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(int hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getToList() {
		return toList;
	}

	public void setToList(String toList) {
		this.toList = toList;
	}

	public String getCcList() {
		return ccList;
	}

	public void setCcList(String ccList) {
		this.ccList = ccList;
	}

	public String getBccList() {
		return bccList;
	}

	public void setBccList(String bccList) {
		this.bccList = bccList;
	}

	public int getLoadedContent() {
		return loadedContent;
	}

	public void setLoadedContent(int loadedContent) {
		this.loadedContent = loadedContent;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
