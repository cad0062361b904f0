/*
 * Timer job that, on each tick, passes a CountdownUpdater to the loading activity's UI thread. The
 * shared remaining counter starts at 11 and is decremented there.
 */
package com.zalvitec.mobile.activity;

import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final LoadingActivity activity;
    int remaining = 11;
    TextView countdownView;
    private final Timer timer;

    CountdownTask(LoadingActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    public void run() {
        activity.runOnUiThread(new CountdownUpdater(this, timer));
    }
}
