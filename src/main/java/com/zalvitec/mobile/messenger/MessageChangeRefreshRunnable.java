/*
 * Runs the refresh scheduled by the observer: while AppState.state is not 1 it reposts itself
 * every 500 ms. Once it is 1, it refreshes a list already set up, or loads messages if none is.
 */
package com.zalvitec.mobile.messenger;

import android.os.Handler;
import android.util.Log;

class MessageChangeRefreshRunnable implements Runnable {
    MessageChangeRefreshRunnable(MessageChangeObserver observer) {
        this.observer = observer;
    }

    final MessageChangeObserver observer;

    @Override
    public void run() {
        if (observer.activity.uiHandler == null) {
            Log.e("MessengerManager", "mianHandler == null");
            // A missing handler is replaced by one bound to the current thread so the reposting
            // below can still run.
            observer.activity.uiHandler = new Handler();
        }
        observer.activity.uiHandler.removeCallbacks(observer.refreshTask);
        if (AppState.state == 1) {
            if (observer.activity.listInitialized) {
                observer.activity.queueUiRefresh();
            } else {
                observer.activity.loadMessages();
            }
        } else {
            observer.activity.uiHandler.postDelayed(observer.refreshTask, 500L);
        }
    }
}
