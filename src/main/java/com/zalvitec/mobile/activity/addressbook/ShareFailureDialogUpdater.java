/*
 * Posted by ShareFileRunnable when a share stops early: it reuses the activity's alert dialog to
 * show either a cancel or an error message, makes it impossible to dismiss by touching outside or
 * the back key, shows it and clears isShareFile.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.messenger.R;

class ShareFailureDialogUpdater implements Runnable {
    final ShareFileRunnable sender;

    ShareFailureDialogUpdater(final ShareFileRunnable sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.dialog.activity.dialog.setCanceledOnTouchOutside(false);
        sender.dialog.activity.dialog.setCancelable(false);

        // selectedIndex holds the last status extra stored by ShareStatusReceiver; status 2
        // selects the cancel texts, and any other value, including -1 when the extra was absent,
        // selects the error texts.
        if (sender.dialog.activity.selectedIndex == 2) {
            sender.dialog.activity.dialog.showTitle(sender.dialog.activity
                    .getString(R.string.share_file_cancel_dialog_title));
            sender.dialog.activity.dialog.setContent(sender.dialog.activity
                    .getString(R.string.share_file_cancel_dialog_content));
        } else {            
            sender.dialog.activity.dialog.showTitle(sender.dialog.activity
                    .getString(R.string.share_file_error_dialog_title));
            sender.dialog.activity.dialog.setContent(sender.dialog.activity
                    .getString(R.string.share_file_error_dialog_content));
        }
        sender.dialog.activity.dialog.show();
        sender.dialog.activity.isShareFile = false;
    }
}
