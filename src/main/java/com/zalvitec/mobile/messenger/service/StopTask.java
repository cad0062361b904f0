/*
 * Runnable wrapper that calls stopConnection on the service it was built with, when run.
 */
package com.zalvitec.mobile.messenger.service;

class StopTask implements Runnable {

    final DubuMessengerService service;

    StopTask(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopConnection();
    }
}
