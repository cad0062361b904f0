/*
 * Holds one message's sender, recipients, subject, body, folder, identifiers and attachment
 * details as a mutable bean with no logic of its own. Each getter returns the stored field and
 * each setter replaces it. Nothing keeps related fields in agreement, so callers must fill every
 * form they later read.
 */
package com.zalvitec.mobile.bizbean.mail;

public class MessageDetailLocalInfo {
	
	private String sender;
	/**
	 * The single receiver string, the receiverList array and the separate to, cc and bcc strings
	 * are each set independently; setting one leaves the others unchanged.
	 */
	private String receiver;
	private String subject;
	private String body;
	/**
	 * The Long fields (idMail, folderId, localMessageId, recieveDateTime) stay null until set,
	 * while rank starts at 0 and attachedFile at false, so readers of the Long getters must allow
	 * for null.
	 */
	private Long idMail;
	private int rank;
	private String folderName;
	private Long folderId;
	/**
	 * attachedFile is not derived from attachmentNames; it can be true while the array is null or
	 * empty, and false while the array holds entries.
	 */
	private boolean attachedFile;
	private Long localMessageId;
	private String messageId;
	private Long recieveDateTime;
	private String bodyMessage;
	private String[] receiverList;
	private String bccList;
	private String toList;
	private String ccList;
	private AttachmentInfo[] attachmentNames;
	
	
	
	/**
	 * Returns the stored array itself, so changes made to its elements by the caller show up in
	 * this object.
	 */
	public AttachmentInfo[] getAttachmentNames() {
		return attachmentNames;
	}
	public String getBccList() {
		return bccList;
	}
	public String getBody() {
		return body;
	}
	public String getBodyMessage() {
		return bodyMessage;
	}
	public String getCcList() {
		return ccList;
	}
	public Long getFolderId() {
		return folderId;
	}
	public String getFolderName() {
		return folderName;
	}
	public Long getIdMail() {
		return idMail;
	}
	public Long getLocalMessageId() {
		return localMessageId;
	}
	public String getMessageId() {
		return messageId;
	}
	public int getRank() {
		return rank;
	}
	public String getReceiver() {
		return receiver;
	}
	public String[] getReceiverList() {
		return receiverList;
	}
	public Long getRecieveDateTime() {
		return recieveDateTime;
	}
	public String getSender() {
		return sender;
	}
	public String getSubject() {
		return subject;
	}
	public String getToList() {
		return toList;
	}
	public boolean isAttachedFile() {
		return attachedFile;
	}
	public void setAttachedFile(boolean attachedFile) {
		this.attachedFile = attachedFile;
	}
	public void setAttachmentNames(AttachmentInfo[] attachmentNames) {
		this.attachmentNames = attachmentNames;
	}
	public void setBccList(String bccList) {
		this.bccList = bccList;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setBodyMessage(String bodyMessage) {
		this.bodyMessage = bodyMessage;
	}
	public void setCcList(String ccList) {
		this.ccList = ccList;
	}
	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public void setIdMail(Long idMail) {
		this.idMail = idMail;
	}
	public void setLocalMessageId(Long localMessageId) {
		this.localMessageId = localMessageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * Keeps the caller's array reference rather than a copy, so later edits to that array change
	 * this object's receiver list.
	 */
	public void setReceiverList(String[] receiverList) {
		this.receiverList = receiverList;
	}
	public void setRecieveDateTime(Long recieveDateTime) {
		this.recieveDateTime = recieveDateTime;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setToList(String toList) {
		this.toList = toList;
	}
	
	
	
}
