/*
 * Each constant carries a flag name that starts with a single backslash, because a literal such as
 * "\\Seen" holds the text \Seen; getValue and toString both return that name.
 */
package com.zalvitec.mobile.mail.flag;

public enum MessageFlag {

	MOVED ("\\Moved"),
	DELETED ("\\Deleted"),
	SEEN ("\\Seen"),
	FLAGGED ("\\Flagged"),
	STARRED ("\\Starred");
	
	private String value;
	
	MessageFlag(String s) {
		value = s;
	}
	
	public String getValue() {
	    return value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
}
