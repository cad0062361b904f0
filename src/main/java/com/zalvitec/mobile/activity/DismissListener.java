/*
 * Dialog button handler that closes the dialog whose button was pressed, whichever button that
 * was.
 */
package com.zalvitec.mobile.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    DismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
