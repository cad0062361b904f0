/*
 * Posted once a contact's send completes: it fills the sending text with selectionCount + 1 and
 * the selected contact count, so after the first contact (index 0) it passes 1.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.messenger.R;

class SendingCountUpdater implements Runnable {
    final ShareFileRunnable sender;

    SendingCountUpdater(final ShareFileRunnable sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.dialog.sendingText.setText(sender.dialog.activity.getString(R.string.sending,
                sender.dialog.activity.selectionCount + 1, sender.dialog.activity.selectedContacts.size()));
    }
}
