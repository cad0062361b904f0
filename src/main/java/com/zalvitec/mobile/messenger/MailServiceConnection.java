package com.zalvitec.mobile.messenger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.service.XMPPChatServiceStub;

// 服务连接回调
class MailServiceConnection implements ServiceConnection {
    MailServiceConnection(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    /**
     * Builds the chat session for currentJid, then adds group members and marks incoming messages
     * read. A pending shared file is sent only in chat mode 0.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Log.i("MessengerManagerActivity", "called onServiceConnected()");
        activity.messageSender =
                new ChatSessionManager(XMPPChatServiceStub.asInterface(service),
                        activity.currentJid);
        activity.messageSender.setJid(activity.currentJid);
        activity.joinRoom();
        activity.clearRoomState();
        if (activity.isShareFile && activity.chatMode == 0) {
            activity.sendFile(activity.sharedFilePath, 0L);
            // Cleared so that a later reconnect does not send the same file again.
            activity.isShareFile = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
