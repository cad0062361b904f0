/*
 * Runnable wrapper that calls clearState on the service it was built with, when run.
 */
package com.zalvitec.mobile.messenger.service;

class ClearTask implements Runnable {

    final DubuMessengerService service;

    ClearTask(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.clearState();
    }

}
