package com.zalvitec.mobile.utils.email;

/** Thrown when a text holds no e-mail address. */
public class InvalidEmailException extends Exception {

	public InvalidEmailException(String text) {
		super("Invalid e-mail address: " + text);
	}
}
