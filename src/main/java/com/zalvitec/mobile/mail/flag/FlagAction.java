/*
 * Two actions, adding and removing flags, carrying the text "+Flags" and "-Flags"; getValue and
 * toString both return that text.
 */
package com.zalvitec.mobile.mail.flag;

public enum FlagAction {

	ADD_FLAG("+Flags"),
	REMOVE_FLAG("-Flags");

	private String value;
	
	private FlagAction(String s) {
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
