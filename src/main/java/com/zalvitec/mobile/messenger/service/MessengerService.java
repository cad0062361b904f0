package com.zalvitec.mobile.messenger.service;

import com.zalvitec.mobile.messenger.exceptions.ServiceException;

/**
 * What the service and the binders call on the XMPP connection (XmppConnection).
 */
public interface MessengerService {

	/** Connects and logs in; true registers the account first. */
	boolean connectAndLogin(boolean createAccount) throws ServiceException;

	/** True while connected and authenticated. */
	boolean isConnected();

	/** Sends the stored presence (and enables carbons). */
	void sendInitialPresence();

	/** Sends a server ping and arms the pong timeout. */
	void sendPing();

	/** Unregisters everything and goes offline. */
	void shutdown();

	/** Registers the callback for connection and message events. */
	void setServiceCallback(TransferCallback callback);

	/** Roster name of jid, or jid. */
	String getRosterName(String jid);

	/** Adds a roster entry. */
	void addRosterItem(String jid, String alias, String group) throws ServiceException;

	/** Removes a roster entry. */
	void removeRosterItem(String jid) throws ServiceException;

	/** Renames a roster entry. */
	void renameRosterItem(String jid, String name) throws ServiceException;

	/** Moves a roster entry to one group. */
	void moveRosterItemToGroup(String jid, String group) throws ServiceException;

	/** Creates a roster group. */
	void createRosterGroup(String group);

	/** Renames a roster group. */
	void renameRosterGroup(String group, String newName);

	/** Sends a subscribe presence. */
	void sendSubscribeRequest(String jid);

	/** Hands a pushed message to the notification path. */
	void deliverPushMessage(String jid, String memberName, String text);

	/** Sends a 1:1 chat message (HTML) and stores it. */
	void sendChatMessage(String jid, String html);

	/** Joins or creates the room and invites the comma list of members. */
	void joinOrCreateRoom(String room, String members);

	/** Invites members of the comma list not yet in the room. */
	void inviteNewMembers(String room, String members);

	/** Sends a group message (HTML) and stores it. */
	void sendGroupMessage(String room, String html);

	/** Leaves the room. */
	void leaveRoom(String room, String member);

	/** Runs GroupInviteTask. */
	void startGroupInvite(String room, String members);

	/** Runs SetMembersTask. */
	void setMembers(String room, String[] members);

	/** Sends body to the comma list of recipients by multicast. */
	void sendMulticastMessage(String body, String recipients);

	/** Sends the comma list of files to the room. */
	void sendGroupFiles(String room, String paths);

	/** Sends files to a full JID. */
	void sendFilesTo(String jid, String paths, long messageId);

	/** Accepts (1) or rejects an incoming file offer. */
	void answerFileOffer(long id, int type);

	/** Cancels a transfer. */
	void cancelTransfer(long id, int type, String room, String jid);
}
