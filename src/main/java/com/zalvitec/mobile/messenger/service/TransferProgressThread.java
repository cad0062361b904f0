/*
 * Polls a single file transfer every 50 ms and reports overall progress, which is the bytes
 * transferred by all its partitions divided by the file size. Polling ends when the transfer has
 * no parts, is finished, or its byte total reaches the file size, or when the thread is
 * interrupted. Exceptions from a check are logged, and polling continues.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import java.util.List;

public class TransferProgressThread extends Thread {
    final XmppConnection connection;
    private SingleFileTransfer transferQueue;
    private boolean running = true;
    private float threshold = 0;

    public TransferProgressThread(XmppConnection connection, SingleFileTransfer queue) {
        this.connection = connection;
        transferQueue = queue;
    }

    private void checkProgress() {
        long progress = 0;
        int realNum = 0;
        if (transferQueue.getParts().size() == 0) {
            running = false;
            return;
        }
        for (FilePartition partition : (List<FilePartition>) transferQueue.getParts()) {
            if (partition == null) {
                continue;
            }

            if (partition.getState() == 2)
                realNum++;

            progress += partition.getBytesTransferred();
        }

        // For example, parts at 300 and 200 bytes of a 1000-byte file report 0.5. A value of 1.0
        // is never sent, because reaching the size stops the loop first.
        if (transferQueue.isFinished() || progress >= transferQueue.fileSize) {
            running = false;
            return;
        }

        connection.notifyFileProgress(transferQueue.getTransferId(), 1, "progress change", (float) progress / transferQueue.getFileSize(), transferQueue.getFile().getAbsolutePath());
    }

    @Override
    public void run() {
        while (running) {
            try {
                checkProgress();
            } catch (Exception ex) {
                Log.e("group file transfer", String.valueOf(ex.getMessage()), ex);
            }
            try {
                sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                running = false;
            }
        }
    }

}
