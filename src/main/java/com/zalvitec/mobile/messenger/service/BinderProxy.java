package com.zalvitec.mobile.messenger.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a service binder in another process: each call writes the descriptor and its
 * arguments in the order the stub reads them, under the same code.
 */
abstract class BinderProxy {

	private final String descriptor;

	private final IBinder remote;

	BinderProxy(String descriptor, IBinder remote) {
		this.descriptor = descriptor;
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException e) {
			reply.recycle();
			throw e;
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	Parcel start(String... args) {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		for (String arg : args)
			data.writeString(arg);
		return data;
	}
}
