/*
 * Records each transfer status broadcast for the share flow, storing the status in selectedIndex
 * for the failure dialog's choice of texts.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShareStatusReceiver extends BroadcastReceiver {
    final AddressBookActivity activity;

    ShareStatusReceiver(final AddressBookActivity activity) {
        super();
        
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.selectedIndex = intent.getIntExtra("status", -1);
        long id = intent.getLongExtra("id", 0);
        
        // Status 1 advances tabIndex toward shareFiles.size(), which ShareFileRunnable waits for;
        // any other status whose id is in sentIds sets isLoading, which makes that thread cancel
        // and stop.
        if (activity.selectedIndex == 1) {
            activity.tabIndex++;
        } else {
            
            for(long idObject: activity.sentIds) {
                if (id == idObject) {
                    activity.isLoading = true;
                }
            }
        }
    }
}
