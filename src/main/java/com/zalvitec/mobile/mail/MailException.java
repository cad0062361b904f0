package com.zalvitec.mobile.mail;

/**
 * Checked base exception for mail errors. It is created without a message or cause.
 */
public class MailException extends Exception {

	public MailException() {
		super();
	}

}
