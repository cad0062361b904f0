package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.Message;

class MessageSenderThread extends Thread {

    final XmppConnection connection;

    MessageSenderThread(XmppConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // Runs for the thread's lifetime; take() blocks until a message is queued, an interrupt
        // ends the thread, and any other exception is swallowed before the loop continues.
        for (; ; ) {
            try {
                Message message = (Message) connection.sendQueue.take();
                if (Message.Type.groupchat.equals(message.getType())) {
                    // Without a multiUserChat a groupchat message is not sent, yet onMessageSent
                    // is still called.
                    if (connection.multiUserChat != null)
                        connection.multiUserChat.sendMessage(message);
                } else {
                    connection.connection.sendPacket(message);
                }
                connection.markMessageRead(message);
            } catch (InterruptedException ex) {
                return;
            } catch (Exception ex) {
            }

        }
    }
}
