/*
 * Applies transfer progress broadcasts to the matching message row and passes them on to the
 * activity's updateProgress. A missing id, which defaults to 0, a missing adapter or an unknown
 * message drops the broadcast.
 */
package com.zalvitec.mobile.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;

// 监听进度广播
class ProgressBroadcastReceiver extends BroadcastReceiver {
    ProgressBroadcastReceiver(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        float progress = intent.getFloatExtra("progress", 0.0F);
        String filePath = intent.getStringExtra("path");
        long msgId = intent.getLongExtra("id", 0L);
        int msgType = intent.getIntExtra("type", 0);
        if (msgId != 0L) {
            if (activity.messageAdapter != null) {
                MessageInfo msgInfo = activity.messageAdapter.findMessageById(msgId);
                if (msgInfo != null) {
                    msgInfo.setProgress(progress);
                    // The row's path is replaced when it is null or differs from the broadcast
                    // path, so the row follows the path the transfer reports.
                    if (msgInfo.getPath() == null || !msgInfo.getPath().equals(filePath)) {
                        msgInfo.setPath(filePath);
                    }
                    activity.updateProgress(msgId, msgType, progress);
                }
            }
        }
    }
}
