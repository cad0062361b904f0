package com.zalvitec.mobile.messenger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PingAlarmReceiver extends BroadcastReceiver {

    final XmppConnection connection;

    PingAlarmReceiver(XmppConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A ping alarm sends a ping only when authenticated; otherwise it just writes a debug line.
        if (connection.connection.isAuthenticated()) {
            connection.sendPing();
        } else {
            connection.debugLog("Ping: alarm received, but not connected to server.");
        }
    }
}
