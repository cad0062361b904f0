/*
 * Reloads the contact status on each roster change; the Handler created in the constructor binds
 * these callbacks to the thread that builds the observer.
 */
package com.zalvitec.mobile.messenger;

import android.database.ContentObserver;
import android.os.Handler;

// 监听联系人状态变化
class RosterChangeObserver extends ContentObserver {
    public RosterChangeObserver(MessengerManagerActivity activity) {
        super(new Handler());
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void onChange(boolean selfChange) {
        activity.loadContactStatus();
    }
}
