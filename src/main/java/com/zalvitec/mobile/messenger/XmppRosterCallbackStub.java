/*
 * Receiving side of the roster callback. It turns incoming transactions back into onRosterUpdated
 * calls, which subclasses implement.
 */
package com.zalvitec.mobile.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class XmppRosterCallbackStub extends Binder
  implements XmppRosterCallback
{
  public XmppRosterCallbackStub()
  {
    // Registering under the descriptor lets queryLocalInterface in asInterface find this object in
    // the same process.
    attachInterface(this, "com.zalvitec.mobile.messenger.IXMPPRosterCallback");
  }

  public static XmppRosterCallback asInterface(IBinder obj)
  {
    if(obj == null)
    {
      return null;
    } else
    {
      // A same-process binder returns the object itself, so no parcels are used. A remote one gets
      // an XmppRosterCallbackProxy. A null binder gives null.
      android.os.IInterface iin = obj.queryLocalInterface("com.zalvitec.mobile.messenger.IXMPPRosterCallback");
      if(iin != null && ((iin instanceof XmppRosterCallback)))
        return (XmppRosterCallback)iin;
      else
        return new XmppRosterCallbackProxy(obj);
    }
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch(code)
    {
      default:
        return super.onTransact(code, data, reply, flags);

      // Answers descriptor queries with the same string the proxy writes as its token.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.zalvitec.mobile.messenger.IXMPPRosterCallback");
        return true;

      case 1:
        data.enforceInterface("com.zalvitec.mobile.messenger.IXMPPRosterCallback");
        // enforceInterface rejects parcels without the matching token. Any nonzero int reads as
        // true, matching the 1 or 0 the proxy writes.
        boolean arg0 = data.readInt() != 0;
        boolean arg1 = data.readInt() != 0;
        onRosterUpdated(arg0, arg1);
        reply.writeNoException();
        return true;
    }
  }

}
