/*
 * When the ping timeout alarm fires, logs the pending ping id, reports a disconnect through the
 * service callback, then shuts the connection down.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PingTimeoutReceiver extends BroadcastReceiver {

    final XmppConnection connection;

    PingTimeoutReceiver(XmppConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connection.debugLog("Ping: timeout for " + connection.pendingPingId);
        connection.serviceCallBack.onDisconnected();
        connection.shutdown();
    }
}
