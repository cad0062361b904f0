package com.zalvitec.mobile.messenger.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of XMPPChatService for a binder in another process. Each call writes the descriptor
 * and its arguments in the order XMPPChatServiceStub reads them, under the same code.
 */
class ChatServiceProxy extends BinderProxy implements XMPPChatService {

	ChatServiceProxy(IBinder remote) {
		super("com.zalvitec.mobile.messenger.service.IXMPPChatService", remote);
	}

	private void twoStrings(int code, String s, String s1) throws RemoteException {
		call(code, start(s, s1)).recycle();
	}

	public void connectAccount(String s, String s1) throws RemoteException {
		twoStrings(1, s, s1);
	}

	public boolean isConnected() throws RemoteException {
		Parcel reply = call(2, start());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	public void leaveRoom(String s) throws RemoteException {
		call(3, start(s)).recycle();
	}

	public void joinRoom(String s, String s1) throws RemoteException {
		twoStrings(4, s, s1);
	}

	public void setNickname(String s, String s1) throws RemoteException {
		twoStrings(5, s, s1);
	}

	public void sendPresence(String s, String s1) throws RemoteException {
		twoStrings(6, s, s1);
	}

	public void sendMessage(String s, String s1, long l) throws RemoteException {
		Parcel data = start(s, s1);
		data.writeLong(l);
		call(7, data).recycle();
	}

	public void setMessageStatus(long l, int i) throws RemoteException {
		Parcel data = start();
		data.writeLong(l);
		data.writeInt(i);
		call(8, data).recycle();
	}

	public void inviteMembers(String s, String[] as) throws RemoteException {
		Parcel data = start(s);
		data.writeStringArray(as);
		call(9, data).recycle();
	}

	public void sendFileInfo(String s, String s1) throws RemoteException {
		twoStrings(10, s, s1);
	}

	public void kickMember(String s, String s1) throws RemoteException {
		twoStrings(11, s, s1);
	}

	public void sendMessageWithId(long l, int i, String s, String s1) throws RemoteException {
		Parcel data = start();
		data.writeLong(l);
		data.writeInt(i);
		data.writeString(s);
		data.writeString(s1);
		call(12, data).recycle();
	}

	public void changeRoomSubject(String s, String s1) throws RemoteException {
		twoStrings(13, s, s1);
	}
}
