/*
 * Declares the roster operations the messaging service offers over Binder. They cover account name
 * and roster version, connecting, disconnecting and refreshing, adding, removing, moving, renaming
 * and blocking contacts, updating and deleting groups, and registering roster callbacks.
 * XMPPRosterServiceStub assigns transaction codes 1 to 14 in its own switch, not in the order
 * declared here. Each method may throw RemoteException across processes.
 */
package com.zalvitec.mobile.messenger.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.zalvitec.mobile.messenger.XmppRosterCallback;

public interface XMPPRosterService
    extends IInterface
{

    public abstract String getUserName()
        throws RemoteException;

    public abstract void moveContact(String s, String s1)
        throws RemoteException;

    public abstract void updateGroup(String s, String s1)
        throws RemoteException;

    public abstract void refreshRoster()
        throws RemoteException;

    public abstract int getRosterVersion()
        throws RemoteException;

    public abstract void connect()
        throws RemoteException;

    public abstract void disconnect()
        throws RemoteException;

    public abstract void removeContact(String s)
        throws RemoteException;

    public abstract void renameContact(String s, String s1)
        throws RemoteException;

    public abstract void blockContact(String s)
        throws RemoteException;

    public abstract void addContact(String s, String s1, String s2)
        throws RemoteException;

    public abstract void deleteGroup(String s)
        throws RemoteException;

    /**
     * The callback crosses processes as a binder, which the stub wraps back into an
     * XmppRosterCallback.
     */
    public abstract void addListener(XmppRosterCallback xmpprostercallback)
        throws RemoteException;

    public abstract void removeListener(XmppRosterCallback xmpprostercallback)
        throws RemoteException;
}
