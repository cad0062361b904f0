/*
 * Negative-button handler for the rename prompt; it adds no action, so pressing Cancel only closes
 * that prompt.
 */
package com.zalvitec.mobile.control;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final CustomPopupDialog owner;

    CancelClickListener(CustomPopupDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }

}
