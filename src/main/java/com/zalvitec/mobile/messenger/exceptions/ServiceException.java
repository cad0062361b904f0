package com.zalvitec.mobile.messenger.exceptions;

/**
 * A failed XMPP service operation (connect, login, roster change ...).
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
