/*
 * Reports simulated send progress for one recipient of a group file transfer. run() calls
 * advance() in a loop, sleeping between calls, and advance() steps progress and sends it as a
 * group file status. Progress creeps slowly and stalls at 0.75 until another thread calls
 * accelerate(); stalling there ten times marks the send failed. At 1.0, with the recipient still
 * listed, run() marks the recipient done, posts a completion line to the group when it has a jid,
 * and broadcasts success.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import com.zalvitec.mobile.messenger.R;

import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.packet.Message;

public class FileSendThread extends Thread {
    final XmppConnection connection;
    public boolean running = false;
    public boolean failed = false;
    private final float speedFactor = 0.75f;
    private final int maxLoops = 10;
    private float progress = 0f;
    private float step = 0.01f;
    private int sleepMillis = 300;
    private volatile boolean fastMode = false;
    private int loopCount = 0;

    private GroupFileTransfer transfer;

    private String jid;

    public FileSendThread(XmppConnection connection, String jid, GroupFileTransfer res) {
        this.connection = connection;
        this.jid = jid;
        transfer = res;
    }

    public FileSendThread(XmppConnection connection, String jid, GroupFileTransfer res, boolean resumed) {
        this.connection = connection;
        this.jid = jid;
        transfer = res;
        if (resumed) {
            // A resumed send starts at the slow-mode ceiling, so it begins stalled and counts
            // towards the limit at once unless accelerate() is called.
            progress = 0.75f;
        }
    }

    // Simulated progress: creeps towards 0.75 until accelerate() is called, then runs to 1.0
    private void advance() throws ReachLimitException {
        float target;

        if (!fastMode) {
            target = speedFactor;
            sleepMillis = 300;
            step = 0.005f;
        } else {
            target = 1.0f;
            sleepMillis = 50;
            step = 0.05f;
        }

        progress += step;
        if (progress >= target) {
            progress = target;

            // Only clamps at the slow ceiling count towards the limit. For example, a resumed send
            // at 0.75 clamps on every call, so the tenth call, after nine 300 ms sleeps, throws
            // before sending any status.
            if (target == speedFactor)
                loopCount++;
            if (loopCount == maxLoops) {
                throw new ReachLimitException(connection, "reach the limit loop");
            }
        }

        connection.sendGroupFileStatus(transfer.getTransferId(), jid, progress, "");
    }

    public void accelerate() {
        fastMode = true;
    }

    @Override
    public void run() {
        running = true;
        while (progress < 1.0f) {
            // Removing the recipient from the transfer ends the loop early, and the completion
            // block below is then skipped.
            if (transfer.indexOfRecipient(jid) == -1)
                break;
            try {
                advance();
                sleep(sleepMillis);
            } catch (ReachLimitException ex) {
                Log.e("group file transfer", ex.getMessage());
                failed = true;
                return;
            } catch (Exception ex) {
                Log.e("group file transfer", ex.getMessage());
            }
        }

        if (!failed && transfer.indexOfRecipient(jid) != -1) {
            transfer.markRecipientDone(jid);

            if (!StringUtils.isBlank(transfer.getJid()))
                connection.serviceCallBack.onGroupMessage(Message.Type.normal, "", transfer.getJid(),
                        connection.service.getString(R.string.send_file_complete) + connection.getRosterName(jid));

            connection.broadcastSendFileStatus(jid, "send successfull", transfer.getTransferId());
        }
    }
}
