/*
 * Adds each transfer id broadcast during a share to the activity's sentIds, which
 * ShareFileRunnable uses to cancel transfers and ShareStatusReceiver uses to match failures.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShareIdReceiver extends BroadcastReceiver {
    final AddressBookActivity activity;

    ShareIdReceiver(final AddressBookActivity activity) {
        super();
        
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", 0);
        
        // A missing id extra reads as 0 and is ignored.
        if(id != 0) {
            activity.sentIds.add(id);
        }
    }
}
