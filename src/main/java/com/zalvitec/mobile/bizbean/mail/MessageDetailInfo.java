package com.zalvitec.mobile.bizbean.mail;

import java.util.List;

public class MessageDetailInfo extends MessageInfo {


	/**
	 * Keep this value unchanged so that forms serialized earlier stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String to;
	private String cc;
	private String bcc;
	private List  attachments;
	private String receiveDateStr;
	/**
	 * Starts at 0, and the copy constructor does not set it.
	 */
	private int loadedContent = 0;
	
	public MessageDetailInfo() {
		super();
	}
	
	/**
	 * Passes the twelve MessageInfo getter results to the super constructor. to, cc, bcc,
	 * attachments and receiveDateStr stay null and loadedContent stays 0. mi must not be null.
	 */
	public MessageDetailInfo(MessageInfo mi) {
		super(mi.getId(),mi.getFolderId(),mi.getUid(),mi.getSubject(),mi.getDeleted(),mi.getDate(),mi.getFlag(),mi.getHtmlContent()
				,mi.getTextContent(),mi.getAttachment(),mi.getMimeType(),mi.getStar());
	}
	
	/**
	 * @return the attachments
	 */
	public List getAttachments() {
		return attachments;
	}
	/**
	 * @return the bcc
	 */
	public String getBcc() {
		return bcc;
	}
	/**
	 * @return the cc
	 */
	public String getCc() {
		return cc;
	}
	
	/**
	 * @return the receiveDateStr
	 */
	public String getReceiveDateStr() {
		return receiveDateStr;
	}
	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}
	/**
	 * @param attachments the attachments to set
	 */
	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}
	/**
	 * @param bcc the bcc to set
	 */
	public void setBcc(String bcc) {
		this.bcc = bcc;
	}
	/**
	 * @param cc the cc to set
	 */
	public void setCc(String cc) {
		this.cc = cc;
	}
	
	/**
	 * @param receiveDateStr the receiveDateStr to set
	 */
	public void setReceiveDateStr(String receiveDateStr) {
		this.receiveDateStr = receiveDateStr;
	}
	/**
	 * @param to the to to set
	 */
	public void setTo(String to) {
		this.to = to;
	}
	/**
	 * @return the loadedContent
	 */
	public int getLoadedContent() {
		return loadedContent;
	}
	/**
	 * @param loadedContent the loadedContent to set
	 */
	public void setLoadedContent(int loadedContent) {
		this.loadedContent = loadedContent;
	}
	
	
}
