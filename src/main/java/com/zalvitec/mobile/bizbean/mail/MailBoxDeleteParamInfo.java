package com.zalvitec.mobile.bizbean.mail;

/**
 * Request bean for deleting mail folders. Besides idTrash, every field is a single String; this
 * class does not split them into items.
 */
public class MailBoxDeleteParamInfo extends BaseParamInfo {
	
	private String idFolderList;
	private String isTrashList;
	private String nameList;
	/**
	 * A Long here, whereas MailBoxParamInfo keeps idTrash as a List.
	 */
	private Long   idTrash;
	/**
	 * @return the idFolderList
	 */
	public String getIdFolderList() {
		return idFolderList;
	}
	/**
	 * @return the idTrash
	 */
	public Long getIdTrash() {
		return idTrash;
	}
	/**
	 * @return the isTrashList
	 */
	public String getIsTrashList() {
		return isTrashList;
	}
	/**
	 * @return the nameList
	 */
	public String getNameList() {
		return nameList;
	}
	/**
	 * @param idFolderList the idFolderList to set
	 */
	public void setIdFolderList(String idFolderList) {
		this.idFolderList = idFolderList;
	}
	/**
	 * @param idTrash the idTrash to set
	 */
	public void setIdTrash(Long idTrash) {
		this.idTrash = idTrash;
	}
	/**
	 * @param istrashList the isTrashList to set
	 */
	public void setIsTrashList(String istrashList) {
		this.isTrashList = istrashList;
	}
	/**
	 * @param nameList the nameList to set
	 */
	public void setNameList(String nameList) {
		this.nameList = nameList;
	}
		
}
