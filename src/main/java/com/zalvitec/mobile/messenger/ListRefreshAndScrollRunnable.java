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
        // A refresh signal can reach the loader before initViews has set the list up; the list
        // shows the adapter's rows once it is set.
        if (activity.messageList == null)
            return;
        activity.messageAdapter.notifyDataSetChanged();
        activity.messageList.setSelection(activity.messageAdapter.getCount());
    }
}
