/*
 * Sends the share file to each selected contact in turn on a background thread, posting UI updates
 * to the activity's handler. For each contact it resets sentIds, asks the messenger helper to
 * send, then polls every 50 ms until either tabIndex reaches shareFiles.size(), when it fills the
 * progress bar and moves on, or isLoading becomes true, when it cancels the collected transfer ids
 * and stops. ShareStatusReceiver, ShareIdReceiver and CancelClickListener change those shared
 * fields from outside. Finally it unregisters the receivers, unbinds the service and posts a
 * success or failure dialog.
 */
package com.zalvitec.mobile.activity.addressbook;

import java.util.ArrayList;
import java.util.Collections;

class ShareFileRunnable implements Runnable {
    final ShareFileDialog dialog;

    ShareFileRunnable(final ShareFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        for (int i = 0; i < dialog.activity.selectedContacts.size(); i++) {
            dialog.activity.selectionCount = i;
            dialog.activity.handler.post(new SendingTextUpdater(this));
            // A fresh synchronized list for each contact, so ShareIdReceiver only collects ids
            // from the current send and cancellation touches only those.
            dialog.activity.sentIds = Collections.synchronizedList(new ArrayList<Long>());
            
            dialog.activity.messengerHelper.sendFile(dialog.activity.selectedContacts.get(i), dialog.activity.shareFilePath, -111L);
            
            while (!dialog.activity.isLoading) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // Each status-1 broadcast bumps tabIndex; once it equals the number of share files
                // this contact is done, and tabIndex goes back to 0 for the next one.
                if (dialog.activity.tabIndex == dialog.activity.shareFiles.size()) {
                    dialog.activity.tabIndex = 0;
                    
                    // Adds 5 every 100 ms while progress is at most 100; e.g. from 0 it takes 21
                    // steps, about 2.1 s, and ends at 105.
                    while(dialog.progress <= 100) {
                        try {
                            Thread.sleep(100);
                            
                            dialog.progress += 5;;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }                            
                        dialog.activity.handler.post(new ProgressUpdater(this));
                    }
                    break;
                }
            }
            
            if (!dialog.activity.isLoading) {
                dialog.activity.handler.post(new SendingCountUpdater(this));
            } else {
                // Iterating a copy takes a snapshot of the synchronized list, so ids added by the
                // receiver during cancellation don't disturb the loop.
                for (long id : new ArrayList<Long>(dialog.activity.sentIds)) {
                    dialog.activity.messengerHelper.cancelTransfer(id, 0, "", dialog.activity.selectedContacts.get(i));
                }
                
                // The remaining contacts are skipped once a send is cancelled or fails.
                break;
            }
        }
        
        try {
            dialog.activity.unregisterReceiver(dialog.activity.statusReceiver);
            dialog.activity.unregisterReceiver(dialog.activity.idReceiver);
            dialog.activity.unbindMessengerService();
            
            if (!dialog.activity.isLoading) {
                Thread.sleep(200);
                dialog.dialog.dismiss();
                dialog.activity.handler.post(new ShareSuccessDialogUpdater(this));
            } else {
                // CancelClickListener sets activity.dialog to null, so a user cancel ends without
                // the failure dialog; only a failure reported by ShareStatusReceiver shows it.
                if (dialog.activity.dialog != null) {
                    dialog.dialog.dismiss();
                    dialog.activity.handler.post(new ShareFailureDialogUpdater(this));
                }
            }
        } catch (Exception e) {
            // Any exception here, including one from unregisterReceiver on a receiver already
            // unregistered by CancelClickListener, is only printed, and the result dialog is then
            // not posted.
            e.printStackTrace();
        }
    }
}
