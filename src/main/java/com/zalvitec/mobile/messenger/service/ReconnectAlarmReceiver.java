/*
 * On a reconnect alarm, starts a new connect attempt only if a connection is still demanded and
 * the service is not already connected.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReconnectAlarmReceiver extends BroadcastReceiver {

    final DubuMessengerService service;

    ReconnectAlarmReceiver(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.logInfo("Alarm received.");
        if (service.connectionDemanded.get()) {
            // The connection can come back before the alarm fires, so this check skips an attempt
            // that is no longer needed.
            if (service.isConnected.get()) {
                service.logError("Reconnect attempt aborted: we are connected again!");
            } else {
                service.doConnect();
            }
        }
    }
}
