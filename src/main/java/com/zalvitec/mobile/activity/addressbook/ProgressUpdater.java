/*
 * Copies the dialog's float progress to its progress bar, cutting off the fraction, when the
 * sending thread posts it to the activity handler.
 */
package com.zalvitec.mobile.activity.addressbook;

class ProgressUpdater implements Runnable {
    final ShareFileRunnable sender;

    ProgressUpdater(final ShareFileRunnable sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.dialog.progressBar.setProgress((int) sender.dialog.progress);
    }
}
