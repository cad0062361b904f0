/*
 * Unchecked exception for mail failures, optionally carrying a message and cause.
 */
package com.zalvitec.mobile.exception;

public class MailException extends RuntimeException {

    public MailException() {
    }

    public MailException(String message, Throwable e) {
        super(message, e);
    }

}
