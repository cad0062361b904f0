/*
 * Handles the roster service binding: when the binder arrives, it is wrapped in an adapter stored
 * on the activity, and a connection is started unless the adapter already reports state 2. A
 * disconnect only logs, so the activity keeps the last adapter.
 */
package com.zalvitec.mobile.messenger;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.service.XMPPRosterServiceStub;

class ChatServiceConnection implements ServiceConnection {
    ChatServiceConnection(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onServiceConnected(ComponentName className, IBinder binder) {
        Log.i("MessengerManagerActivity", "called onServiceConnected()");
        activity.sendActionHelper = new XmppRosterAdapter(XMPPRosterServiceStub.asInterface(binder));
        // Any state other than 2 triggers connect().
        if (activity.sendActionHelper.getConnectionState() != 2) {
            activity.sendActionHelper.connect();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.i("MessengerManagerActivity", "called onServiceDisconnected()");
    }
}
