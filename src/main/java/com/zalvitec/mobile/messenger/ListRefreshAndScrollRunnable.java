package com.zalvitec.mobile.messenger;

class ListRefreshAndScrollRunnable implements Runnable {
    ListRefreshAndScrollRunnable(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    /**
     * Notifies first so that getCount includes new items. Selecting the count scrolls to the last
     * row.
     */
    @Override
    public void run() {
        activity.messageAdapter.notifyDataSetChanged();
        activity.messageList.setSelection(activity.messageAdapter.getCount());
    }
}
