/*
 * Server side of the chat Binder interface. A concrete subclass implements the XMPPChatService
 * methods, and the constructor registers the object under the interface descriptor. onTransact
 * reads each numbered call's arguments, invokes the matching method, then writes the no-exception
 * header and any result. asInterface gives callers the local object when it lives in the same
 * process, or a ChatServiceProxy around a remote binder. In each case, arguments must be read in
 * the same order the calling side wrote them.
 */
package com.zalvitec.mobile.messenger.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class XMPPChatServiceStub extends Binder
    implements XMPPChatService
{

    public XMPPChatServiceStub()
    {
        // attachInterface makes queryLocalInterface return this object for the descriptor, and
        // asInterface relies on that to skip the proxy in-process.
        attachInterface(this, "com.zalvitec.mobile.messenger.service.IXMPPChatService");
    }

    /**
     * A null binder yields null. A binder from the same process whose local interface is an
     * XMPPChatService is returned directly, without marshalling.
     */
    public static XMPPChatService asInterface(IBinder ibinder)
    {
        if(ibinder == null)
        {
            return null;
        } else
        {
            IInterface iinterface = ibinder.queryLocalInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            if(iinterface != null && (iinterface instanceof XMPPChatService))
            {
                return (XMPPChatService)iinterface;
            } else
            {
                return new ChatServiceProxy(ibinder);
            }
        }
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is itself the Binder, so it returns itself.
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        boolean flag = true;
        switch(i)
        {
        // Answers descriptor queries with the interface descriptor string.
        case IBinder.INTERFACE_TRANSACTION: 
            parcel1.writeString("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            flag = true;
            break;

        case 1: // '\001'
            // enforceInterface throws SecurityException if the parcel's interface token is not
            // this descriptor, so mismatched calls never reach the method.
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            connectAccount(parcel.readString(), parcel.readString());
            // The no-exception header must come before any return value, because the caller reads
            // it first.
            parcel1.writeNoException();
            flag = true;
            break;

        case 2: // '\002'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            boolean flag1 = isConnected();
            parcel1.writeNoException();
            // The boolean travels as the int 1 for true and 0 for false.
            byte byte0;
            if(flag1)
                byte0 = 1;
            else
                byte0 = 0;
            parcel1.writeInt(byte0);
            flag = true;
            break;

        case 3: // '\003'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            leaveRoom(parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 4: // '\004'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            joinRoom(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 5: // '\005'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            setNickname(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 6: // '\006'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            sendPresence(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 7: // '\007'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            // Reads two strings and then a long, matching the parameters of sendMessage.
            sendMessage(parcel.readString(), parcel.readString(), parcel.readLong());
            parcel1.writeNoException();
            flag = true;
            break;

        case 8: // '\b'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            setMessageStatus(parcel.readLong(), parcel.readInt());
            parcel1.writeNoException();
            flag = true;
            break;

        case 9: // '\t'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            // createStringArray reads a length-prefixed array as written by writeStringArray, and
            // may return null.
            inviteMembers(parcel.readString(), parcel.createStringArray());
            parcel1.writeNoException();
            flag = true;
            break;

        case 10: // '\n'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            sendFileInfo(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 11: // '\013'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            kickMember(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 12: // '\f'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            // The order here is long, int, string, string, as in the sendMessageWithId signature.
            sendMessageWithId(parcel.readLong(), parcel.readInt(), parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 13: // '\r'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPChatService");
            changeRoomSubject(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        default:
            // Codes this switch does not handle fall through to Binder.onTransact, which handles
            // the framework's own codes.
            flag = super.onTransact(i, parcel, parcel1, j);
            break;
        }
        return flag;
    }
}
