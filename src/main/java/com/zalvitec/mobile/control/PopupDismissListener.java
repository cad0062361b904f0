/*
 * Dismiss listener for the titled popup; it clears the shared dialogShowing flag however the
 * dialog was dismissed.
 */
package com.zalvitec.mobile.control;

import android.content.DialogInterface;

class PopupDismissListener implements DialogInterface.OnDismissListener {

    final CustomPopupDialog owner;

    PopupDismissListener(CustomPopupDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        CustomPopupDialog.dialogShowing = false;
    }
}
