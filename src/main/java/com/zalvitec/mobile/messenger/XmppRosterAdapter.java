/*
 * Wraps the roster service calls so that RemoteException is printed and replaced by a default
 * value instead of being thrown.
 */
package com.zalvitec.mobile.messenger;

import android.os.RemoteException;
import android.util.Log;

import com.zalvitec.mobile.messenger.service.XMPPRosterService;

public class XmppRosterAdapter
{
  public XmppRosterAdapter(XMPPRosterService service)
  {
    Log.i("DubuMessenger.XMPPRSAdapter", "New XMPPRosterServiceAdapter construced");
    this.service = service;
  }

  public void connect()
  {
    try
    {
      service.disconnect();
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * A RemoteException or NullPointerException, such as from a null service, is printed, and the
   * callback stays unregistered.
   */
  public void registerCallback(XmppRosterCallback callback)
  {
    try
    {
      service.addListener(callback);
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    catch(NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns the service's getRosterVersion value, or 0 when the remote call fails.
   */
  public int getConnectionState()
  {
    int response = 0;
    try
    {
      response = service.getRosterVersion();
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return response;
  }

  /**
   * Returns null when the remote call fails.
   */
  public String getLocalJid()
  {
    String jid = null;
    try
    {
      jid = service.getUserName();
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    return jid;
  }

  /**
   * True only when getConnectionState returns 2, so a failed call reads as not connected.
   */
  public boolean isConnected()
  {
    return getConnectionState() == 2;
  }

  private XMPPRosterService service;
}
