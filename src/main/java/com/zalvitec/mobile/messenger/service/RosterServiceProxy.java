package com.zalvitec.mobile.messenger.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvitec.mobile.messenger.XmppRosterCallback;

/**
 * Client side of XMPPRosterService for a binder in another process, using the codes of
 * XMPPRosterServiceStub.
 */
class RosterServiceProxy extends BinderProxy implements XMPPRosterService {

	RosterServiceProxy(IBinder remote) {
		super("com.zalvitec.mobile.messenger.service.IXMPPRosterService", remote);
	}

	public int getRosterVersion() throws RemoteException {
		Parcel reply = call(1, start());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	public String getUserName() throws RemoteException {
		Parcel reply = call(2, start());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	public void refreshRoster() throws RemoteException {
		call(3, start()).recycle();
	}

	public void connect() throws RemoteException {
		call(4, start()).recycle();
	}

	public void disconnect() throws RemoteException {
		call(5, start()).recycle();
	}

	public void addContact(String s, String s1, String s2) throws RemoteException {
		call(6, start(s, s1, s2)).recycle();
	}

	public void removeContact(String s) throws RemoteException {
		call(7, start(s)).recycle();
	}

	public void moveContact(String s, String s1) throws RemoteException {
		call(8, start(s, s1)).recycle();
	}

	public void blockContact(String s) throws RemoteException {
		call(9, start(s)).recycle();
	}

	public void deleteGroup(String s) throws RemoteException {
		call(10, start(s)).recycle();
	}

	public void updateGroup(String s, String s1) throws RemoteException {
		call(11, start(s, s1)).recycle();
	}

	public void renameContact(String s, String s1) throws RemoteException {
		call(12, start(s, s1)).recycle();
	}

	public void addListener(XmppRosterCallback callback) throws RemoteException {
		Parcel data = start();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(13, data).recycle();
	}

	public void removeListener(XmppRosterCallback callback) throws RemoteException {
		Parcel data = start();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(14, data).recycle();
	}
}
