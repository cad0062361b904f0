/*
 * Background thread that makes one connect attempt for the service. It calls prepareConnection,
 * then connectAndLogin with the pending reconnect flag, and reports success or failure back to the
 * service. Whatever the outcome, it then clears the service's connectingThread reference and its
 * reconnectRequested flag, so a later attempt can start.
 */
package com.zalvitec.mobile.messenger.service;

import com.zalvitec.mobile.messenger.exceptions.ServiceException;

class ConnectThread extends Thread {

    final DubuMessengerService service;

    ConnectThread(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.prepareConnection();
            if (!service.smackable.connectAndLogin(service.reconnectRequested)) {
                service.connectionFailed("Inconsistency in Smackable.doConnect()");
            } else {
                service.connectionEstablished();
            }
            return;
        } catch (ServiceException xe) {
            String msg = xe.getLocalizedMessage();
            // The cause's message is appended on its own line, so the failure text shows both the
            // exception and what caused it.
            if (xe.getCause() != null) {
                msg += "\n" + xe.getCause().getLocalizedMessage();
            }
            service.connectionFailed(msg);
            service.logError("DubuXMPPException in doConnect():");
            xe.printStackTrace();
        } finally {
            if (service.connectingThread != null) {
                synchronized (service.connectingThread) {
                    service.connectingThread = null;
                }
            }
            service.reconnectRequested = false;
        }
    }
}
