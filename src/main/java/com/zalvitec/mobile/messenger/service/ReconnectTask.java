/*
 * Runnable wrapper that calls reconnect on the service it was built with, when run.
 */
package com.zalvitec.mobile.messenger.service;

class ReconnectTask implements Runnable {

    final DubuMessengerService service;

    ReconnectTask(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.reconnect();
    }

}
