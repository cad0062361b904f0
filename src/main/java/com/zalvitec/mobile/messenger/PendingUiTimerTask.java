/*
 * On its timer tick, posts the activity's pending loaderThread runnable to the main thread, then
 * clears the field so that runnable is posted once.
 */
package com.zalvitec.mobile.messenger;

import java.util.TimerTask;

// 定时处理待执行的UI任务
class PendingUiTimerTask extends TimerTask {
    PendingUiTimerTask(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void run() {
        // 主线程中更新界面
        activity.runOnUiThread(activity.loaderThread);
        activity.loaderThread = null;
    }
}
