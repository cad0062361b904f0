/*
 * Runnable that, when run, tells content observers registered on RosterProvider.rosterUri that
 * roster data changed; the null observer argument means no observer is left out.
 */
package com.zalvitec.mobile.messenger.data;

import android.util.Log;

class RosterChangeNotifier implements Runnable {
    final RosterProvider provider;

    RosterChangeNotifier(RosterProvider rosterProvider) {
        provider = rosterProvider;
    }

    @Override
    public void run() {
        Log.d("DubuMessenger.RosterProvider", "notifying change");
        provider.getContext().getContentResolver().notifyChange(RosterProvider.rosterUri, null);
    }
}
