/*
 * Posted before each contact's send: it fills the sending text with the zero-based selectionCount
 * and the selected count, and resets both the progress bar and the dialog's float progress to 0
 * for the next file.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.messenger.R;

class SendingTextUpdater implements Runnable {
    final ShareFileRunnable sender;

    SendingTextUpdater(final ShareFileRunnable sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.dialog.sendingText.setText(sender.dialog.activity.getString(R.string.sending,
                sender.dialog.activity.selectionCount, sender.dialog.activity.selectedContacts.size()));
        sender.dialog.progressBar.setProgress(0);
        sender.dialog.progress = 0;
    }
}
