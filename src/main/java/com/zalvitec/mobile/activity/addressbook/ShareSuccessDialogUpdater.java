/*
 * Posted by ShareFileRunnable after every contact was sent: it turns the activity's alert dialog
 * into the share success message, blocks dismissal by outside touch or the back key, shows it and
 * clears isShareFile.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.messenger.R;

class ShareSuccessDialogUpdater implements Runnable {
    final ShareFileRunnable sender;

    ShareSuccessDialogUpdater(final ShareFileRunnable sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.dialog.activity.dialog.setCanceledOnTouchOutside(false);
        sender.dialog.activity.dialog.setCancelable(false);
        sender.dialog.activity.dialog.showTitle(sender.dialog.activity.getString(R.string.share_file_dialog_title));
        sender.dialog.activity.dialog.setContent(sender.dialog.activity.getString(R.string.share_file_dialog_content));
        sender.dialog.activity.dialog.show();
        sender.dialog.activity.isShareFile = false;
    }
}
