package com.zalvitec.mobile.messenger.exceptions;

/**
 * A Jabber ID that is not of the form user@domain.
 */
public class InvalidJidException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidJidException(String message) {
		super(message);
	}
}
