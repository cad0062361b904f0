/*
 * Sends one file partition to one recipient over a group outgoing file transfer. run() marks the
 * partition pending, opens a stream for its stream id and file info, and passes a stream over the
 * file to sendPartition. When the partition belongs to a GroupFileTransfer, three cases set it
 * idle and reject the recipient for this part index: a cancelled or error status after opening, a
 * failed send, or any setup exception. Otherwise the partition is set done and the recipient
 * accepted. cancel() can be called from another thread.
 */
package com.zalvitec.mobile.messenger.service;

import android.util.Log;

import java.io.FileInputStream;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.group.GroupOutgoingFileTransfer;

class GroupFileSendThread extends Thread {
    final FilePartition transfer;
    String jid = "";

    /**
     * Assigned in run() once the stream is created; cancel() checks it for null because it can be
     * called before that.
     */
    GroupOutgoingFileTransfer outgoingTransfer = null;
    boolean groupMode = false;

    public GroupFileSendThread(FilePartition transfer, String jid) {
        this.transfer = transfer;
        this.jid = jid;
    }

    public GroupFileSendThread(FilePartition transfer, boolean groupMode, String jid) {
        this.transfer = transfer;
        this.groupMode = true;
        this.jid = jid;
    }

    /**
     * Acts only when groupMode is false: it blanks jid, returns the partition to idle and cancels
     * the outgoing transfer if one exists yet.
     */
    public void cancel() {
        if (!groupMode) {
            jid = "";
            transfer.setStateIdle();
            if (outgoingTransfer != null) {
                outgoingTransfer.cancel();
            }
        }
    }

    @Override
    public void run() {
        try {
            transfer.setStatePending();
            outgoingTransfer = transfer.manager.groupFileTransferManager.createOutgoingGroupFileTransfer(this.jid, transfer.streamId, transfer.fileInfo);
            outgoingTransfer.openStream();

            Log.i("Partition TransferThread", "send packet " + transfer.partIndex + " to " + jid);

            // A stream that opens already cancelled or in error rejects the recipient for this
            // part and returns before any file data is read.
            if ((outgoingTransfer.getStatus() == FileTransfer.Status.cancelled ||
                    outgoingTransfer.getStatus() == FileTransfer.Status.error) &&
                    transfer.transfer instanceof GroupFileTransfer) {
                transfer.setStateIdle();
                ((GroupFileTransfer) transfer.transfer).rejectRecipient(jid, transfer.partIndex);
                return;
            }

            if (transfer.transfer instanceof GroupFileTransfer) {
                // A failure to start the receiver is only logged; the send still goes ahead.
                try {
                    ((GroupFileTransfer) transfer.transfer).startReceiver(jid);
                } catch (Exception ex) {
                    Log.e("group file transfer", ex.getMessage(), ex);
                }
            }
            FileInputStream is = null;
            boolean sendFailed = false;
            try {
                is = new FileInputStream(transfer.transfer.getFile());

                outgoingTransfer.sendPartition(is);
            } catch (Exception ex) {
                Log.e("group file transfer", ex.getMessage(), ex);
                sendFailed = true;
            } finally {
                // The stream is closed in every case, and a close failure is only logged, so it
                // cannot change the outcome recorded below.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception closeEx) {
                        Log.e("group file transfer", closeEx.getMessage(), closeEx);
                    }
                }
            }
            // A failed send, or a cancelled or error status, rejects the recipient of a sent part; a
            // relayed part, or any other status, marks the part done (and accepts the recipient of
            // a sent part).
            if ((sendFailed || outgoingTransfer.getStatus() == FileTransfer.Status.cancelled ||
                    outgoingTransfer.getStatus() == FileTransfer.Status.error) &&
                    transfer.transfer instanceof GroupFileTransfer) {
                transfer.setStateIdle();
                ((GroupFileTransfer) transfer.transfer).rejectRecipient(jid, transfer.partIndex);
            } else {
                transfer.setStateDone();

                if (transfer.transfer instanceof GroupFileTransfer) {
                    ((GroupFileTransfer) transfer.transfer).acceptRecipient(jid, transfer.partIndex);
                }
            }

        } catch (Exception ex) {
            // Any failure while setting up returns the partition to idle and rejects the recipient
            // of a sent part, as a stream that opens with an error does.
            ex.printStackTrace();
            Log.e("group file transfer exception", ex.getMessage(), ex);
            transfer.setStateIdle();
            if (transfer.transfer instanceof GroupFileTransfer) {
                ((GroupFileTransfer) transfer.transfer).rejectRecipient(jid, transfer.partIndex);
            }
        }

    }
}
