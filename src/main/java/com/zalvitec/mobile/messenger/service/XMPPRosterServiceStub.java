package com.zalvitec.mobile.messenger.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvitec.mobile.messenger.XmppRosterCallbackStub;

/**
 * Server side of the roster Binder interface. The constructor registers a concrete subclass under
 * the roster descriptor. onTransact reads each numbered call, invokes the matching method, then
 * writes the no-exception header and any result. asInterface returns the local object when it
 * lives in the same process, or a RosterServiceProxy otherwise. The proxy and this switch must
 * agree on each code and its argument order.
 */
public abstract class XMPPRosterServiceStub extends Binder
    implements XMPPRosterService
{

    public XMPPRosterServiceStub()
    {
        // Lets queryLocalInterface return this object for the roster descriptor, which asInterface
        // checks first.
        attachInterface(this, "com.zalvitec.mobile.messenger.service.IXMPPRosterService");
    }

    public static XMPPRosterService asInterface(IBinder ibinder)
    {
        // A null binder yields null instead of a proxy.
        if(ibinder == null)
        {
            return null;
        } else
        {
            IInterface iinterface = ibinder.queryLocalInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            if(iinterface != null && (iinterface instanceof XMPPRosterService))
                return (XMPPRosterService)iinterface;
            else
                return new RosterServiceProxy(ibinder);
        }
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is the Binder, so it returns itself.
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        boolean flag = true;
        switch(i)
        {
        // Putting default first does not change dispatch: any code with no matching case goes to
        // Binder.onTransact.
        default:
            flag = super.onTransact(i, parcel, parcel1, j);
            break;

        // Answers descriptor queries with the roster interface descriptor.
        case IBinder.INTERFACE_TRANSACTION: 
            parcel1.writeString("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            flag = true;
            break;

        case 1: // '\001'
            // enforceInterface throws SecurityException when the caller's interface token is not
            // this descriptor.
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            // The result is written after the no-exception header, which the caller reads first.
            int k = getRosterVersion();
            parcel1.writeNoException();
            parcel1.writeInt(k);
            flag = true;
            break;

        case 2: // '\002'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            String s = getUserName();
            parcel1.writeNoException();
            // writeString also carries a null user name.
            parcel1.writeString(s);
            flag = true;
            break;

        case 3: // '\003'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            refreshRoster();
            parcel1.writeNoException();
            flag = true;
            break;

        case 4: // '\004'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            connect();
            parcel1.writeNoException();
            flag = true;
            break;

        case 5: // '\005'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            disconnect();
            parcel1.writeNoException();
            flag = true;
            break;

        case 6: // '\006'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            // Reads three strings in the order addContact declares them.
            addContact(parcel.readString(), parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 7: // '\007'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            removeContact(parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 8: // '\b'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            moveContact(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 9: // '\t'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            blockContact(parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 10: // '\n'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            deleteGroup(parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 11: // '\013'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            updateGroup(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 12: // '\f'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            renameContact(parcel.readString(), parcel.readString());
            parcel1.writeNoException();
            flag = true;
            break;

        case 13: // '\r'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            // readStrongBinder takes the caller's callback binder, and
            // XmppRosterCallbackStub.asInterface turns it into a local or proxy callback before
            // addListener receives it.
            addListener(XmppRosterCallbackStub.asInterface(parcel.readStrongBinder()));
            parcel1.writeNoException();
            flag = true;
            break;

        case 14: // '\016'
            parcel.enforceInterface("com.zalvitec.mobile.messenger.service.IXMPPRosterService");
            // Wrapped the same way as in addListener, so removeListener also receives a callback
            // interface rather than a raw binder.
            removeListener(XmppRosterCallbackStub.asInterface(parcel.readStrongBinder()));
            parcel1.writeNoException();
            flag = true;
            break;
        }
        return flag;
    }
}
