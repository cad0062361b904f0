/*
 * Binder interface with one call that notifies a listener of a roster update, carrying two flags.
 */
package com.zalvitec.mobile.messenger;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface XmppRosterCallback extends IInterface
{
  public abstract void onRosterUpdated(boolean flag, boolean flag1)
    throws RemoteException;
}
