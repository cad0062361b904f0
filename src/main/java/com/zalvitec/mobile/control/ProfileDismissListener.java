/*
 * Dismiss listener for the profile popup; it clears the shared dialogShowing flag however the
 * dialog was dismissed.
 */
package com.zalvitec.mobile.control;

import android.content.DialogInterface;

class ProfileDismissListener implements DialogInterface.OnDismissListener {

    final CustomPopupDialog owner;

    ProfileDismissListener(CustomPopupDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        CustomPopupDialog.dialogShowing = false;
    }
}
