/*
 * Caller-side proxy that sends onRosterUpdated across the binder.
 */
package com.zalvitec.mobile.messenger;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class XmppRosterCallbackProxy
  implements XmppRosterCallback
{

  XmppRosterCallbackProxy(IBinder remote)
  {
    this.remote = remote;
  }

  public void onRosterUpdated(boolean fullRefresh, boolean firstLoading)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("com.zalvitec.mobile.messenger.IXMPPRosterCallback");
      // The flags are written as 1 or 0 in a fixed order that the stub reads back in the same
      // order. The call goes out as transaction code 1.
      _data.writeInt(fullRefresh ? 1 : 0);
      _data.writeInt(firstLoading ? 1 : 0);
      remote.transact(1, _data, _reply, 0);
      // Rethrows any exception the remote side wrote into the reply.
      _reply.readException();
    }
    finally
    {
      // Both parcels go back to the pool even when transact or readException throws.
      _reply.recycle();
      _data.recycle();
    }
  }

  public IBinder asBinder()
  {
    return remote;
  }

  private IBinder remote;
}
