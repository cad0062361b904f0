/*
 * Redraws the message list from the adapter's current rows when run, doing nothing if the adapter
 * has not been created yet.
 */
package com.zalvitec.mobile.messenger;

class ListRefreshRunnable implements Runnable {
    ListRefreshRunnable(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void run() {
        if (activity.messageAdapter != null) {
            activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
