/*
 * When run, asks the shared activity to queue a refresh signal; it holds no state of its own.
 */
package com.zalvitec.mobile.messenger;

class ActivityResumeRunnable implements Runnable {
    ActivityResumeRunnable(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void run() {
        activity.queueRefreshSignal();
    }
}
