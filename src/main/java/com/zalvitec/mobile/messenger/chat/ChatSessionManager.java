package com.zalvitec.mobile.messenger.chat;

import android.os.RemoteException;
import android.util.Log;

import com.zalvitec.mobile.messenger.service.XMPPChatService;

/**
 * The chat screens' side of the chat binder. Each call goes to the binder method whose service
 * side does the job (the binder's names differ from the jobs); a failed call is logged.
 */
public class ChatSessionManager {

	private static final String TAG = "ChatSessionManager";

	private final XMPPChatService chatService;

	private String jid;

	public ChatSessionManager(XMPPChatService chatService, String jid) {
		this.chatService = chatService;
		this.jid = jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/** Sends html as a one-to-one chat message to jid. */
	public void sendMessage(String jid, String html) {
		try {
			chatService.connectAccount(jid, html);
		} catch (RemoteException e) {
			Log.e(TAG, "sendMessage " + jid, e);
		}
	}

	/** Sends html as one message to the room. */
	public void sendGroupMessage(String room, String html) {
		try {
			chatService.sendPresence(room, html);
		} catch (RemoteException e) {
			Log.e(TAG, "sendGroupMessage " + room, e);
		}
	}

	/** Sends html to every JID of the comma list recipients (multicast). */
	public void forwardMessage(String html, String recipients) {
		try {
			chatService.sendFileInfo(html, recipients);
		} catch (RemoteException e) {
			Log.e(TAG, "forwardMessage " + recipients, e);
		}
	}

	/** Sends the comma list of paths to fullJid ("jid/resource"); id is the row id or 0. */
	public void sendFile(String fullJid, String paths, long id) {
		try {
			chatService.sendMessage(fullJid, paths, id);
		} catch (RemoteException e) {
			Log.e(TAG, "sendFile " + fullJid, e);
		}
	}

	/** Sends the comma list of paths to the room's occupants. */
	public void sendGroupFile(String room, String paths) {
		try {
			chatService.changeRoomSubject(room, paths);
		} catch (RemoteException e) {
			Log.e(TAG, "sendGroupFile " + room, e);
		}
	}

	/** Answers the file offer of row id: 1 accepts, anything else rejects. */
	public void respondFileTransfer(long id, int type) {
		try {
			chatService.setMessageStatus(id, type);
		} catch (RemoteException e) {
			Log.e(TAG, "respondFileTransfer " + id, e);
		}
	}

	/**
	 * Cancels the transfer of row id: a blank room means a one-to-one transfer (type 0 outgoing),
	 * else the room's transfer.
	 */
	public void cancelTransfer(long id, int type, String room, String jid) {
		try {
			chatService.sendMessageWithId(id, type, room, jid);
		} catch (RemoteException e) {
			Log.e(TAG, "cancelTransfer " + id, e);
		}
	}

	/** Joins or creates the room and invites the comma list of members. */
	public void joinOrCreateRoom(String room, String members) {
		try {
			chatService.joinRoom(room, members);
		} catch (RemoteException e) {
			Log.e(TAG, "joinOrCreateRoom " + room, e);
		}
	}

	/** Invites to the joined room those of the comma list members not yet in it. */
	public void inviteToRoom(String room, String members) {
		try {
			chatService.setNickname(room, members);
		} catch (RemoteException e) {
			Log.e(TAG, "inviteToRoom " + room, e);
		}
	}

	/** Clears the service's state for the room (its chat is open or closed). */
	public void clearRoomState(String room, String members) {
		try {
			chatService.leaveRoom(room);
		} catch (RemoteException e) {
			Log.e(TAG, "clearRoomState " + room, e);
		}
	}

	/**
	 * The chat binder has no call that marks the rows matched by where as read (nor sends their
	 * displayed events), so this cannot be done from here.
	 */
	public void markMessagesRead(String where, String[] whereArgs) {
		throw new UnsupportedOperationException("no chat binder call marks messages read");
	}

	/** The conversation chatKey was deleted: leaves it when it is a room. */
	public void leaveRoom(String chatKey, String members) {
		try {
			chatService.kickMember(chatKey, members);
		} catch (RemoteException e) {
			Log.e(TAG, "leaveRoom " + chatKey, e);
		}
	}
}
