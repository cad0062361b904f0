/*
 * Updates the countdown text on the UI thread. Each tick shows the shared counter and then
 * decrements it, so 11 down to 1 appear; after 1 is shown, the timer is cancelled and the saved
 * login is checked.
 */
package com.zalvitec.mobile.activity;

import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;

import java.util.Timer;

class CountdownUpdater implements Runnable {
    final CountdownTask task;
    private final Timer timer;

    CountdownUpdater(CountdownTask countdownTask, Timer timer) {
        this.task = countdownTask;
        this.timer = timer;
    }

    public void run() {
        task.countdownView = (TextView) task.activity.findViewById(R.id.test);
        task.countdownView.setText(String.valueOf(task.remaining--));
        if (task.remaining <= 0) {
            timer.cancel();
            task.activity.checkSavedLogin();
        }
    }
}
