package com.zalvitec.mobile.bizbean.mail;

import java.util.List;

public class MailListParamInfo extends BaseParamInfo {

	private Integer rank;
	/**
	 * A List despite the singular name. Unlike the list fields of the other beans, it has no
	 * initializer and is null until set.
	 */
	private List  folderName;
	private boolean read;
	private String idList;
	private String destinationFolder;
	private boolean auto;
	/**
	 * @return the destinationFolder
	 */
	public String getDestinationFolder() {
		return destinationFolder;
	}
	/**
	 * @return the folderName
	 */
	public List getFolderName() {
		return folderName;
	}
	/**
	 * @return the idList
	 */
	public String getIdList() {
		return idList;
	}
	/**
	 * @return the rank
	 */
	public Integer getRank() {
		return rank;
	}
	/**
	 * @return the auto
	 */
	public boolean isAuto() {
		return auto;
	}
	/**
	 * @return the read
	 */
	public boolean isRead() {
		return read;
	}
	/**
	 * @param autoDelete the auto to set
	 */
	public void setAuto(boolean autoDelete) {
		this.auto = autoDelete;
	}
	/**
	 * @param destinationFolder the destinationFolder to set
	 */
	public void setDestinationFolder(String destinationFolder) {
		this.destinationFolder = destinationFolder;
	}
	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(List folderName) {
		this.folderName = folderName;
	}
	/**
	 * @param idList the idList to set
	 */
	public void setIdList(String idList) {
		this.idList = idList;
	}
	/**
	 * @param rank the rank to set
	 */
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	/**
	 * @param istrue non-zero marks as read; null or zero as unread
	 */
	public void setRead(Integer istrue) {
		// The null check must come first, because comparing with 0 unboxes and would throw a
		// NullPointerException on null.
		if(istrue != null) {
			this.read = istrue == 0 ? false : true ;
		} else {
			this.read = false;
		}
		
	}
	
}
