/*
 * Reloads messages first and then rebuilds the views, so the views are built from the freshly
 * loaded data.
 */
package com.zalvitec.mobile.messenger;

class MailRefreshRunnable implements Runnable {
    MailRefreshRunnable(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void run() {
        activity.loadMessages();
        activity.initViews();
    }
}
