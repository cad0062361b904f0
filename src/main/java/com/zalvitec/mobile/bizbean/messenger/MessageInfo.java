/*
 * Mutable record of one message plus switches for how it is shown. It holds text, HTML text, time,
 * the sender contact, ownership and separator flags, and file fields (id, progress, image, path,
 * stream id). The field defaults decide what a new instance reports before any setter runs.
 */
package com.zalvitec.mobile.bizbean.messenger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageInfo {
	private ContactInfo contactInfo;
	private long id;
	private long fileId;
	/**
	 * message, image, path and streamID start as empty strings, while htmlMessage, time and
	 * contactInfo start null, so only the first group is safe to use without a null check.
	 */
	private String message = "";
	private String htmlMessage = null;
	private Date time;
	private boolean separator;
	private boolean mine;
	/**
	 * showBeside is the only flag that starts true; the other show flags start false.
	 */
	private boolean showBeside = true;
	/**
	 * Starts at -1 rather than 0, so code that reads progress must allow for this negative initial
	 * value.
	 */
	private float progress = -1;
	private boolean showError = false;
	private boolean showReceiveButtons = false;
	private boolean showImage = false;
	private String image = "";
	private String path = "";
	private String streamID = "";
	private int numUnread = 0;
	private boolean showGroupLayout = false;
	/**
	 * Starts as a new empty list that is not synchronized, unlike the lists in the other message
	 * holders. getGroupProgressInfos returns this same list rather than a copy, so a caller's
	 * changes alter this object.
	 */
	private List groupProgressInfos = new ArrayList();
	private int deliveryStatus = 0;
	/**
	 * notifyGroup, separator and mine start false, and id, fileId and deliveryStatus start at
	 * zero.
	 */
	private boolean notifyGroup;

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public int getDeliveryStatus() {
		return deliveryStatus;
	}

	public long getFileId() {
		return fileId;
	}

	public List getGroupProgressInfos() {
		return groupProgressInfos;
	}

	public String getHtmlMessage() {
		return htmlMessage;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getMessage() {
		return message;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public String getPath() {
		return path;
	}

	public float getProgress() {
		return progress;
	}

	public String getStreamID() {
		return streamID;
	}

	public Date getTime() {
		return time;
	}

	public boolean isMine() {
		return mine;
	}

	public boolean isNotifyGroup() {
		return notifyGroup;
	}

	public boolean isSeparator() {
		return separator;
	}

	public boolean isShowBeside() {
		return showBeside;
	}

	public boolean isShowError() {
		return showError;
	}

	public boolean isShowGroupLayout() {
		return showGroupLayout;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public boolean isShowReceiveButtons() {
		return showReceiveButtons;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setDeliveryStatus(int deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setGroupProgressInfos(List groupProgressInfos) {
		// Stores the caller's list as given, so later changes to it show through here, and passing
		// null makes getGroupProgressInfos return null.
		this.groupProgressInfos = groupProgressInfos;
	}

	public void setHtmlMessage(String htmlMessage) {
		this.htmlMessage = htmlMessage;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public void setNotifyGroup(boolean notifyGroup) {
		this.notifyGroup = notifyGroup;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public void setShowBeside(boolean showBeside) {
		this.showBeside = showBeside;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}

	public void setShowGroupLayout(boolean showGroupLayout) {
		this.showGroupLayout = showGroupLayout;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public void setShowReceiveButtons(boolean showReceiveButtons) {
		this.showReceiveButtons = showReceiveButtons;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
