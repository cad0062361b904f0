package com.zalvitec.mobile.messenger;

import java.util.List;

class ListRefreshAndScrollRunnable implements Runnable {
    ListRefreshAndScrollRunnable(MessengerManagerActivity activity, List rows) {
        this.activity = activity;
        this.rows = rows;
    }

    final MessengerManagerActivity activity;
    private final List rows;

    /**
     * Adds the rows, then notifies so that getCount includes them. Selecting the count scrolls to
     * the last row.
     */
    @Override
    public void run() {
        activity.messageAdapter.messages.addAll(rows);
        // A refresh signal can reach the loader before initViews has set the list up; the list
        // shows the adapter's rows once it is set.
        if (activity.messageList == null)
            return;
        activity.messageAdapter.notifyDataSetChanged();
        activity.messageList.setSelection(activity.messageAdapter.getCount());
    }
}
