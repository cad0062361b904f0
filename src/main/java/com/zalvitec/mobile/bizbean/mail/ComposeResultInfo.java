package com.zalvitec.mobile.bizbean.mail;

/**
 * Reply of mobileCompMsg.html. errorCode 1 means an invalid address; uidInFolder is the uid of
 * the sent or saved mail.
 */
public class ComposeResultInfo {

	private boolean result;
	private int errorCode;
	private long uidInFolder;

	public boolean isResult() {
		return result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public long getUidInFolder() {
		return uidInFolder;
	}
}
