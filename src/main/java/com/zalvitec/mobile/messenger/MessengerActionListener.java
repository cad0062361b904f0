/*
 * Runs the action behind a confirmed dialog, chosen by the view id the activity stored in
 * chatMenuSelection beforehand; an id outside the four handled ones makes confirm do nothing.
 */
package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.control.ConfirmCallback;

// 处理确认回调
class MessengerActionListener implements ConfirmCallback {
    MessengerActionListener(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void confirm() {
        // 根据菜单选择执行不同的操作
        switch (activity.chatMenuSelection) {
        case R.id.tab_exit:
            activity.exitChat();
            break;
        case R.id.cancel_btn:
            activity.deleteMessage();
            break;
        case R.id.request_repeat_btn:
            activity.resendFile();
            break;
        case R.id.request_delete_btn:
            activity.removeSelectedMessage();
            break;
        }
    }
}
