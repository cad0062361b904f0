/*
 * Events a connection reports to the service: connect, disconnect, error, and direct and group
 * messages with their type, sender, jid and text.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.Message;

public interface TransferCallback {
    public void onConnected();

    public void onDisconnected();

    public void onError();

    public void onMessage(Message.Type type, String from, String jid, String text);

    public void onGroupMessage(Message.Type type, String from, String jid, String text);
}
