/*
 * Wraps the messenger service binder, once it arrives, in a ChatSessionManager for the given
 * account and stores it on the activity as messengerHelper. Only then does it call loadShareFiles,
 * so that load always runs with a helper in place.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.service.XMPPChatServiceStub;

class AddressBookServiceConnection implements ServiceConnection {
    final AddressBookActivity activity;
    
    private final String accountId;

    AddressBookServiceConnection(final AddressBookActivity activity, final String accountId) {
        this.activity = activity;
        this.accountId = accountId;
    }

    /**
     * The activity keeps its current helper here; nothing is cleared on disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.messengerHelper = new ChatSessionManager(XMPPChatServiceStub.asInterface(service), accountId);
        Log.e("AddressBookActivity.register", "onServiceConected");
        activity.loadShareFiles();
    }
}
