/*
 * Applies send results to message rows, where status -1 is a failure and the default of 1, used
 * when the extra is missing, counts as success. Type 0 rows with id 0 are ignored; on failure they
 * are removed in chat mode 1 and flagged with an error otherwise. For other types a failure
 * removes the row, and success attaches the file as the row's image when it is an image file.
 */
package com.zalvitec.mobile.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.utils.ImageUtils;

// 监听消息发送状态
class SendStatusReceiver extends BroadcastReceiver {
    SendStatusReceiver(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        int sendStatus = intent.getIntExtra("status", 1);
        String filePath = intent.getStringExtra("path");
        int msgType = intent.getIntExtra("type", 0);
        long msgId = intent.getLongExtra("id", 0L);
        // A missing type extra defaults to 0 and takes this branch.
        if (msgType == 0) {
            if (msgId != 0L) {
                MessageInfo msgInfo = activity.messageAdapter.findMessageById(msgId);
                if (msgInfo != null) {
                    if (sendStatus == -1) {
                        if (activity.chatMode == 1) {
                            activity.messageAdapter.messages.remove(msgInfo);
                        } else {
                            msgInfo.setShowError(true);
                        }
                        activity.messageAdapter.notifyDataSetChanged();
                    } else {
                        // On success the group layout is hidden and progress set to -1, the same
                        // progress value the file branch sets on success.
                        msgInfo.setShowGroupLayout(false);
                        msgInfo.setProgress(-1.0F);
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            MessageInfo fileMsg = activity.messageAdapter.findMessageById(msgId);
            if (fileMsg != null) {
                if (sendStatus == -1) {
                    activity.messageAdapter.messages.remove(fileMsg);
                    activity.messageAdapter.notifyDataSetChanged();
                } else {
                    fileMsg.setProgress(-1.0F);
                    if (ImageUtils.isImageFile(filePath)) {
                        fileMsg.setImage(filePath);
                    }
                    activity.messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
