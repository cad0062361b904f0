/*
 * Declares the chat operations the messaging service offers over Binder. They cover connecting an
 * account and checking the connection, joining and leaving rooms, nicknames, presence, sending
 * messages and file info, message status, invitations, kicks and room subjects.
 * XMPPChatServiceStub maps transaction codes 1 to 13 onto these methods in the order they are
 * declared here. Each method may throw RemoteException when called across processes.
 */
package com.zalvitec.mobile.messenger.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface XMPPChatService
    extends IInterface
{

    public abstract void connectAccount(String s, String s1)
        throws RemoteException;

    public abstract boolean isConnected()
        throws RemoteException;

    public abstract void leaveRoom(String s)
        throws RemoteException;

    public abstract void joinRoom(String s, String s1)
        throws RemoteException;

    public abstract void setNickname(String s, String s1)
        throws RemoteException;

    public abstract void sendPresence(String s, String s1)
        throws RemoteException;

    public abstract void sendMessage(String s, String s1, long l)
        throws RemoteException;

    public abstract void setMessageStatus(long l, int i)
        throws RemoteException;

    public abstract void inviteMembers(String s, String as[])
        throws RemoteException;

    public abstract void sendFileInfo(String s, String s1)
        throws RemoteException;

    public abstract void kickMember(String s, String s1)
        throws RemoteException;

    public abstract void sendMessageWithId(long l, int i, String s, String s1)
        throws RemoteException;

    public abstract void changeRoomSubject(String s, String s1)
        throws RemoteException;
}
