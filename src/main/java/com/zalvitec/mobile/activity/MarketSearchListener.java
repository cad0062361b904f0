/*
 * Dialog button handler that opens a market app search for the package name given at construction.
 */
package com.zalvitec.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketSearchListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    private final String packageName;

    MarketSearchListener(BaseActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The pname: query asks the market app for that exact package. If no installed app handles
        // the view intent, the exception is caught and the click does nothing.
        Uri uri = Uri.parse("market://search?q=pname:" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // no market app installed
        }
    }
}
