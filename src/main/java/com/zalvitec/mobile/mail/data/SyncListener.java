/*
 * Adds start and stop controls to the service callback contract.
 */
package com.zalvitec.mobile.mail.data;

public interface SyncListener extends ServiceListener {
    void stop();

    void start();

}
