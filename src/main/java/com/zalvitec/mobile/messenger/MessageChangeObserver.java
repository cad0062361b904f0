/*
 * Coalesces content changes: each change cancels the pending refresh and reposts it, at once when
 * AppState.state is 1 and after 500 ms otherwise, so a burst yields one refresh.
 */
package com.zalvitec.mobile.messenger;

import android.database.ContentObserver;

class MessageChangeObserver extends ContentObserver {
    public MessageChangeObserver(MessengerManagerActivity activity) {
        super(activity.uiHandler);
        this.activity = activity;
    }

    final MessengerManagerActivity activity;
    Runnable refreshTask = new MessageChangeRefreshRunnable(this);

    @Override
    public void onChange(boolean selfChange) {
        activity.uiHandler.removeCallbacks(refreshTask);
        if (AppState.state == 1) {
            activity.uiHandler.post(refreshTask);
        } else {
            activity.uiHandler.postDelayed(refreshTask, 500L);
        }
    }
}
