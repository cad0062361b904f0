package com.zalvitec.mobile.bizbean.mail;

/**
 * Request bean for loading one message. It does not extend BaseParamInfo and declares sessionId
 * and userName itself.
 */
public class MailDetailParamInfo {
	
	/**
	 * The wrapper-typed ids are null until set.
	 */
	private Integer accountId;
	private Integer domainId;
	private String folderName;
	private String messageId;
	private Long idMail;
	private String sessionId;
	private String userName;
	/**
	 * Defaults to 1, not 0, so an instance whose setLoadType is never called carries 1.
	 */
	private int loadType = 1;
	
	/**
	 * Explicit no-arg constructor. Keep it if another constructor is added, because reflective
	 * bean creation needs one.
	 */
	public MailDetailParamInfo() {
		
	}
	
	/**
	 * @return the accountId
	 */
	public Integer getAccountId() {
		return accountId;
	}
	/**
	 * @return the domainId
	 */
	public Integer getDomainId() {
		return domainId;
	}
	/**
	 * @return the folderName
	 */
	public String getFolderName() {
		return folderName;
	}
	
	/**
	 * @return the idMail
	 */
	public Long getIdMail() {
		return idMail;
	}
	/**
	 * @return the loadType
	 */
	public int getLoadType() {
		return loadType;
	}
	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}
	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	/**
	 * @param domainId the domainId to set
	 */
	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}
	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	/**
	 * @param idMail the idMail to set
	 */
	public void setIdMail(Long idMail) {
		this.idMail = idMail;
	}
	/**
	 * @param loadType the loadType to set
	 */
	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}
	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
