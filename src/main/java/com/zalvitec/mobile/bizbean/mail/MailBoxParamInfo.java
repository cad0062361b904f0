package com.zalvitec.mobile.bizbean.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * Request bean for folder operations. Each field is set and read on its own, and nothing here ties
 * the lists together or checks their lengths against each other.
 */
public class MailBoxParamInfo extends BaseParamInfo {
	
	/**
	 * The six lists start empty and non-null. Their setters store the caller's list by reference
	 * and may replace it with null.
	 */
	private List idList= new ArrayList();
	private List nameList = new ArrayList();
	private List typeFolders = new ArrayList();
	private List idTrash = new ArrayList();
	private List nameTrash = new ArrayList();
	private List typeTrash = new ArrayList();
	/**
	 * The accessors are isTrash() and setTrash(boolean), so the bean property is "trash". Renaming
	 * either accessor changes that property name.
	 */
	private boolean isTrash ;
	private int folderType;
	/**
	 * The primitive fields id, folderType, parentId and toltalMails read 0 when never set, so 0
	 * cannot be told apart from unset.
	 */
	private int id;
	private String folderName;
	private String idNodeDelete;
	private String newNameFolder;
	private String renameNodeId;
	private long parentId;
	private String sourceid;
	private String destinationid;
	private String operator;
	/**
	 * The property name is toltalMails as spelled in its accessors. Renaming the field or the
	 * accessors changes the bean property name.
	 */
	private int toltalMails;
	/**
	 * @return the destinationid
	 */
	public String getDestinationid() {
		return destinationid;
	}
	/**
	 * @return the folderName
	 */
	public String getFolderName() {
		return folderName;
	}
	/**
	 * @return the folderType
	 */
	public int getFolderType() {
		return folderType;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the idList
	 */
	public List getIdList() {
		return idList;
	}
	/**
	 * @return the idNodeDelete
	 */
	public String getIdNodeDelete() {
		return idNodeDelete;
	}
	/**
	 * @return the idTrash
	 */
	public List getIdTrash() {
		return idTrash;
	}
	/**
	 * @return the nameList
	 */
	public List getNameList() {
		return nameList;
	}
	/**
	 * @return the nameTrash
	 */
	public List getNameTrash() {
		return nameTrash;
	}
	/**
	 * @return the newNameFolder
	 */
	public String getNewNameFolder() {
		return newNameFolder;
	}
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @return the parentId
	 */
	public long getParentId() {
		return parentId;
	}
	/**
	 * @return the renameNodeId
	 */
	public String getRenameNodeId() {
		return renameNodeId;
	}
	/**
	 * @return the sourceid
	 */
	public String getSourceid() {
		return sourceid;
	}
	/**
	 * @return the toltalMails
	 */
	public int getToltalMails() {
		return toltalMails;
	}
	/**
	 * @return the typeFolders
	 */
	public List getTypeFolders() {
		return typeFolders;
	}
	/**
	 * @return the typeTrash
	 */
	public List getTypeTrash() {
		return typeTrash;
	}
	/**
	 * @return the isTrash
	 */
	public boolean isTrash() {
		return isTrash;
	}
	/**
	 * @param destinationid the destinationid to set
	 */
	public void setDestinationid(String destinationid) {
		this.destinationid = destinationid;
	}
	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	/**
	 * @param folderType the folderType to set
	 */
	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param idList the idList to set
	 */
	public void setIdList(List idList) {
		this.idList = idList;
	}
	/**
	 * @param idNodeDelete the idNodeDelete to set
	 */
	public void setIdNodeDelete(String idNodeDelete) {
		this.idNodeDelete = idNodeDelete;
	}
	/**
	 * @param idTrash the idTrash to set
	 */
	public void setIdTrash(List idTrash) {
		this.idTrash = idTrash;
	}
	/**
	 * @param nameList the nameList to set
	 */
	public void setNameList(List nameList) {
		this.nameList = nameList;
	}
	/**
	 * @param nameTrash the nameTrash to set
	 */
	public void setNameTrash(List nameTrash) {
		this.nameTrash = nameTrash;
	}
	/**
	 * @param newNameFolder the newNameFolder to set
	 */
	public void setNewNameFolder(String newNameFolder) {
		this.newNameFolder = newNameFolder;
	}
	/**
	 * @param operator the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	/**
	 * @param renameNodeId the renameNodeId to set
	 */
	public void setRenameNodeId(String renameNodeId) {
		this.renameNodeId = renameNodeId;
	}
	/**
	 * @param sourceid the sourceid to set
	 */
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	/**
	 * @param toltalMails the toltalMails to set
	 */
	public void setToltalMails(int toltalMails) {
		this.toltalMails = toltalMails;
	}
	/**
	 * @param isTrash the isTrash to set
	 */
	public void setTrash(boolean isTrash) {
		this.isTrash = isTrash;
	}
	/**
	 * @param typeFolders the typeFolders to set
	 */
	public void setTypeFolders(List typeFolders) {
		this.typeFolders = typeFolders;
	}
	/**
	 * @param typeTrash the typeTrash to set
	 */
	public void setTypeTrash(List typeTrash) {
		this.typeTrash = typeTrash;
	}
	
	
}
