/*
 * Receives connection and message events through TransferCallback and forwards them to the
 * service. onConnected, onDisconnected and onError map to the service's connect, failure and error
 * handlers; onDisconnected passes a localized disconnected message. onMessage and onGroupMessage
 * do the same work. Each resolves a display alias from the jid, marks the message read when its
 * chat is open, and refreshes notifications. It then asks the service to notify, passing whether
 * the user should be alerted.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Base64;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;

import org.jivesoftware.smack.packet.Message;

class NotificationHandler implements TransferCallback {

    final DubuMessengerService service;

    NotificationHandler(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void onConnected() {
        service.onConnected();
    }

    @Override
    public void onMessage(Message.Type type, String from, String jid, String text) {
        service.logInfo("notification: " + jid);
        service.smackable.getRosterName(jid);

        // The bare jid is the part before the first slash; for example, "room@host/abc" gives
        // "room@host", with "abc" as the second element.
        String[] arr = jid.split("/");
        String alias = null;
        String fromBare = arr[0];

        // group chat resources carry the Base64-encoded sender
        if (type == Message.Type.groupchat && arr.length > 1) {
            alias = new String(Base64.decode(arr[1], Base64.NO_WRAP));
            // When the decoded sender itself contains a slash, the part before that slash is
            // looked up as a roster name, and the result becomes the alias.
            if (alias.indexOf("/") != -1) {
                String groupJid = alias.substring(0, alias.indexOf("/"));
                alias = service.smackable.getRosterName(groupJid);
            }
        } else {
            // Any other message type, or a group chat jid with no part after a slash, uses the
            // bare jid as the alias.
            alias = fromBare;
        }

        // The open-chat check uses the bare jid, so whatever follows the slash does not affect it.
        boolean notInOpenChat = !service.openChats.contains(fromBare);

        if (!notInOpenChat) {
            service.smackable.markAsRead(jid, from);
        }

        service.updateNotifications();

        boolean shouldNotify = notInOpenChat;
        // A closed chat also stays silent when the message alert and the except-PC setting are both
        // 1 and notifications are muted.
        if (DubuMessengerApplication.messageAlert == 1 && DubuMessengerApplication.exceptPcAlert == 1 && DubuMessengerApplication.notificationsMuted) {
            shouldNotify = false;
        }

        service.notifyMessage(type, jid, alias, text, shouldNotify);
    }

    @Override
    public void onDisconnected() {
        service.logInfo("Smackable disconnected on error");
        service.connectionFailed(service.getString(R.string.conn_disconnected));
    }

    @Override
    public void onError() {
        service.onConnectionError();
    }

    @Override
    public void onGroupMessage(Message.Type type, String from, String jid, String text) {
        service.logInfo("notification: " + jid);
        service.smackable.getRosterName(jid);

        String[] arr = jid.split("/");
        String alias = null;
        String fromBare = arr[0];

        // group chat resources carry the Base64-encoded sender
        if (type == Message.Type.groupchat && arr.length > 1) {
            alias = new String(Base64.decode(arr[1], Base64.NO_WRAP));
            if (alias.indexOf("/") != -1) {
                String groupJid = alias.substring(0, alias.indexOf("/"));
                alias = service.smackable.getRosterName(groupJid);
            }
        } else {
            alias = fromBare;
        }

        boolean notInOpenChat = !service.openChats.contains(fromBare);

        if (!notInOpenChat) {
            service.smackable.markAsRead(jid, from);
        }

        service.updateNotifications();

        boolean shouldNotify = notInOpenChat;
        if (DubuMessengerApplication.messageAlert == 1 && DubuMessengerApplication.exceptPcAlert == 1 && DubuMessengerApplication.notificationsMuted) {
            shouldNotify = false;
        }

        service.notifyMessage(type, jid, alias, text, shouldNotify);
    }

}
