/*
 * Runnable holding the MailBoxListener whose onRefresh posts it to a list view after a delay.
 */
package com.zalvitec.mobile.mail.action;

class DelayedRefreshTask implements Runnable {

    final MailBoxListener owner;

    DelayedRefreshTask(MailBoxListener outer) {
        owner = outer;
    }

    @Override
    public void run() {

    }

}
