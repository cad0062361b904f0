package com.zalvitec.mobile.messenger.service;

/**
 * Runnable that passes its jid to service.clearNotifications when run.
 */
class JidActionTask implements Runnable {

    final DubuMessengerService service;
    private final String jid;

    JidActionTask(DubuMessengerService service, String jid) {
        this.service = service;
        this.jid = jid;
    }

    @Override
    public void run() {
        service.clearNotifications(jid);
    }
}
