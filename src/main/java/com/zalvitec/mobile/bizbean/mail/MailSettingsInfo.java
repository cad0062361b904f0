package com.zalvitec.mobile.bizbean.mail;

import org.apache.commons.lang.StringUtils;

/**
 * Mail settings with defaults that apply until set.
 */
public class MailSettingsInfo {
	
	private Long usedStorage = 0L;
	private int fontSize = 1;
	private long defaultFolder = 1L;
	private int notification = 1;
	private int syncMailBox = 0;
	private int signature = 0;
	private String defaultSignatureContent;
	/**
	 * dateFormat and dateFormatInWeek start as "", while shortFormat and hourFormat start null.
	 * Only setDateFormat derives the last three, and only when an hour letter is found.
	 */
	private String dateFormat = "";
	private String dateFormatInWeek = "";
	private String shortFormat = null;
	private String hourFormat = null;//hour format
	private int preview = 1;
	
	
	/**
	 * @return the dateFormatInWeek
	 */
	public String getDateFormatInWeek() {
		return dateFormatInWeek;
	}
	/**
	 * @param dateFormatInWeek the dateFormatInWeek to set
	 */
	public void setDateFormatInWeek(String dateFormatInWeek) {
		this.dateFormatInWeek = dateFormatInWeek;
	}
	/**
	 * @return the dateFormat
	 */
	public String getDateFormat() {
		return dateFormat;
	}
	/**
	 * @return the defaultFolder
	 */
	public long getDefaultFolder() {
		return defaultFolder;
	}
	/**
	 * @return the defaultSignatureContent
	 */
	public String getDefaultSignatureContent() {
		return defaultSignatureContent;
	}
	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}
	/**
	 * @return the hourFormat
	 */
	public String getHourFormat() {
		return hourFormat;
	}
	public int getNotification() {
		return notification;
	}
	/**
	 * @return the shortFormat
	 */
	public String getShortFormat() {
		return shortFormat;
	}
	/**
	 * @return the signature
	 */
	public int getSignature() {
		return signature;
	}
	/**
	 * @return the syncMailBox
	 */
	public int getSyncMailBox() {
		return syncMailBox;
	}
	/**
	 * @return the usedStorage
	 */
	public Long getUsedStorage() {
		return usedStorage;
	}
	/**
	 * Sets the date format and splits it at the first hour pattern letter
	 * into the hour format and the date part (with and without "(EEEE)").
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(String dateFormat) {
		// Example: "dd/MM/yyyy (EEEE) HH:mm" gives hourFormat "HH:mm", dateFormatInWeek
		// "dd/MM/yyyy (EEEE) " with its trailing space, and shortFormat "dd/MM/yyyy".
		this.dateFormat = dateFormat;
		// A null dateFormat throws at indexOf, and the empty catch swallows it. The field is then
		// null and the derived fields keep their previous values.
		try {
			// "H" is searched before "h", so a format containing both splits at the first "H" even
			// when an "h" comes earlier.
			int i = this.dateFormat.indexOf("H");
			if(i == -1) {
				i = this.dateFormat.indexOf("h");
			}
			// With no hour letter, hourFormat, shortFormat and dateFormatInWeek keep their earlier
			// values.
			if(i != -1) {
				this.hourFormat = StringUtils.trimToEmpty(this.dateFormat.substring(i));
				this.shortFormat = this.dateFormat.substring(0, i);
				// Taken before "(EEEE)" is removed and the text trimmed, so the weekday pattern
				// and any trailing space stay in.
				this.dateFormatInWeek = this.shortFormat;
				this.shortFormat = StringUtils.remove(this.shortFormat, "(EEEE)");
				this.shortFormat = StringUtils.trim(this.shortFormat);
			}
			
		}  catch(Exception e) {
			
		}
		
	}
	/**
	 * @param defaultFolder the defaultFolder to set
	 */
	public void setDefaultFolder(long defaultFolder) {
		this.defaultFolder = defaultFolder;
	}
	/**
	 * @param defaultSignatureContent the defaultSignatureContent to set
	 */
	public void setDefaultSignatureContent(String defaultSignatureContent) {
		this.defaultSignatureContent = defaultSignatureContent;
	}
	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	/**
	 * @param notification the notification to set
	 */
	public void setNotification(int notification) {
		this.notification = notification;
	}
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(int signature) {
		this.signature = signature;
	}
	/**
	 * @param syncMailBox the syncMailBox to set
	 */
	public void setSyncMailBox(int syncMailBox) {
		this.syncMailBox = syncMailBox;
	}
	/**
	 * @param usedStorage the usedStorage to set
	 */
	public void setUsedStorage(Long usedStorage) {
		this.usedStorage = usedStorage;
	}
	/**
	 * @return the preview
	 */
	public int getPreview() {
		return preview;
	}
	/**
	 * @param preview the preview to set
	 */
	public void setPreview(int preview) {
		this.preview = preview;
	}
	
	
}
