/*
 * Checked exception that FileSendThread throws when simulated progress stalls too long; it keeps
 * the connection it was built with.
 */
package com.zalvitec.mobile.messenger.service;

@SuppressWarnings("serial")
class ReachLimitException extends Exception {

    final XmppConnection connection;

    public ReachLimitException(XmppConnection connection, String msg) {
        super(msg);
        this.connection = connection;
    }
}
