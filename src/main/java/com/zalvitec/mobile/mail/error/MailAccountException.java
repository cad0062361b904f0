package com.zalvitec.mobile.mail.error;

import com.zalvitec.mobile.mail.MailException;

/**
 * Mail error for account failures. It carries no message or cause.
 */
public class MailAccountException extends MailException {

	public MailAccountException() {
		super();
	}
	
}
