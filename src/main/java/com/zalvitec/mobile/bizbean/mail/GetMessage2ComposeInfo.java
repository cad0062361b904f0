package com.zalvitec.mobile.bizbean.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * Request bean for composing from existing messages. Both list fields start empty, so their
 * getters return non-null until a setter stores null.
 */
public class GetMessage2ComposeInfo extends BaseParamInfo {
	
	private List  mailIdList = new ArrayList();
	private String folderFullName;
	private String mailId;
	/**
	 * Wrapper type, so composeId stays null until set.
	 */
	private Long  composeId;
	private List folderNames = new ArrayList();
	/**
	 * @return the composeId
	 */
	public Long getComposeId() {
		return composeId;
	}
	/**
	 * @return the folderFullName
	 */
	public String getFolderFullName() {
		return folderFullName;
	}
	/**
	 * @return the folderNames
	 */
	public List getFolderNames() {
		return folderNames;
	}
	
	/**
	 * @return the mailId
	 */
	public String getMailId() {
		return mailId;
	}
	/**
	 * @return the mailIdList
	 */
	public List getMailIdList() {
		return mailIdList;
	}
	/**
	 * @param composeId the composeId to set
	 */
	public void setComposeId(Long composeId) {
		this.composeId = composeId;
	}
	/**
	 * @param folderFullName the folderFullName to set
	 */
	public void setFolderFullName(String folderFullName) {
		this.folderFullName = folderFullName;
	}
	/**
	 * @param folderNames the folderNames to set
	 */
	public void setFolderNames(List folderNames) {
		this.folderNames = folderNames;
	}
	
	/**
	 * @param mailId the mailId to set
	 */
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	/**
	 * @param idList the mailIdList to set
	 */
	public void setMailIdList(List idList) {
		// Stores the caller's list itself, so later changes to that list show through
		// getMailIdList().
		this.mailIdList = idList;
	}
	
		
}
