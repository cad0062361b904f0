/*
 * Cancels a running share: it closes the progress dialog, unregisters both share receivers,
 * unbinds the messenger service and sets isLoading to true, which ends the sending thread's wait.
 * Clearing activity.dialog also stops that thread from showing the failure dialog.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ShareFileDialog dialog;

    CancelClickListener(final ShareFileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dialog.dismiss();
        dialog.activity.unregisterReceiver(dialog.activity.statusReceiver);
        dialog.activity.unregisterReceiver(dialog.activity.idReceiver);
        dialog.activity.unbindMessengerService();
        dialog.activity.dialog = null;
        dialog.activity.isLoading = true;
    }
}
