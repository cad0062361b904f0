package com.zalvitec.mobile.bizbean.mail;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compose request (mobileCompMsg.html, and the query of uploadfile.html). The attachment list
 * holds the files uploaded for this composeId and the server-side attachments of a forward.
 */
public class ComposeMessageInfo {

	private int domainId;
	private int accountId;
	private String userName;
	private String sessionId;
	private Long composeId;
	private String cboFrom;
	private String toAddress;
	private String ccAddress;
	private String bccAddress;
	private String subject;
	private String contentMessage;
	private String plainText;
	private boolean sendInvidiual;
	private boolean sendToMe;
	private boolean includeOrigMess;
	private String origMessContent;
	private String btnSaveDraft;
	private Long uid;
	private List attachments = new ArrayList();

	public ComposeMessageInfo(int domainId, int accountId, String userName, String sessionId) {
		this.domainId = domainId;
		this.accountId = accountId;
		this.userName = userName;
		this.sessionId = sessionId;
	}

	public int getDomainId() {
		return domainId;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getUserName() {
		return userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Long getComposeId() {
		return composeId;
	}

	public void setComposeId(Long composeId) {
		this.composeId = composeId;
	}

	public String getCboFrom() {
		return cboFrom;
	}

	public void setCboFrom(String cboFrom) {
		this.cboFrom = cboFrom;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContentMessage() {
		return contentMessage;
	}

	public void setContentMessage(String contentMessage) {
		this.contentMessage = contentMessage;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public boolean isSendInvidiual() {
		return sendInvidiual;
	}

	public void setSendInvidiual(boolean sendInvidiual) {
		this.sendInvidiual = sendInvidiual;
	}

	public boolean isSendToMe() {
		return sendToMe;
	}

	public void setSendToMe(boolean sendToMe) {
		this.sendToMe = sendToMe;
	}

	public boolean isIncludeOrigMess() {
		return includeOrigMess;
	}

	public void setIncludeOrigMess(boolean includeOrigMess) {
		this.includeOrigMess = includeOrigMess;
	}

	public String getOrigMessContent() {
		return origMessContent;
	}

	public void setOrigMessContent(String origMessContent) {
		this.origMessContent = origMessContent;
	}

	public String getBtnSaveDraft() {
		return btnSaveDraft;
	}

	public void setBtnSaveDraft(String btnSaveDraft) {
		this.btnSaveDraft = btnSaveDraft;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public void addAttachment(AttachmentInfo attachment) {
		attachments.add(attachment);
	}

	public void addAttachment(File file) {
		attachments.add(new AttachmentInfo(file.getName(), file.length(), file, null));
	}

	/**
	 * Attachments are matched by file name, because the views hold their own copies.
	 */
	public void removeAttachment(AttachmentInfo attachment) {
		for (Iterator it = attachments.iterator(); it.hasNext();) {
			if (((AttachmentInfo) it.next()).getFileName().equals(attachment.getFileName())) {
				it.remove();
				break;
			}
		}
	}

	public int getTotalAttachment() {
		return attachments.size();
	}

	public long getTotalSizeAttachment() {
		long total = 0;
		for (Iterator it = attachments.iterator(); it.hasNext();) {
			Long size = ((AttachmentInfo) it.next()).getSize();
			total += size != null ? size.longValue() : 0;
		}
		return total;
	}
}
