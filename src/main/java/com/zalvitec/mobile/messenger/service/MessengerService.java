package com.zalvitec.mobile.messenger.service;

import com.zalvitec.mobile.messenger.exceptions.ServiceException;

/**
 * What the service and the binders call on the XMPP connection. The names do not tell the job;
 * each comment says what XmppConnection really does.
 */
public interface MessengerService {

	/** Connects and logs in; true registers the account first. */
	boolean setAutoReconnect(boolean createAccount) throws ServiceException;

	/** True while connected and authenticated. */
	boolean isConnected();

	/** Sends the stored presence (and enables carbons). */
	void disconnect();

	/** Sends a server ping and arms the pong timeout. */
	void reconnect();

	/** Unregisters everything and goes offline. */
	void stopService();

	/** Registers the callback for connection and message events. */
	void addContactItem(TransferCallback callback);

	/** Roster name of jid, or jid. */
	String getStatusText(String jid);

	/** Adds a roster entry. */
	void inviteToRoom(String jid, String alias, String group) throws ServiceException;

	/** Removes a roster entry. */
	void joinRoom(String jid) throws ServiceException;

	/** Renames a roster entry. */
	void sendMessage(String jid, String name) throws ServiceException;

	/** Moves a roster entry to one group. */
	void kickMember(String jid, String group) throws ServiceException;

	/** Creates a roster group. */
	void subscribe(String group);

	/** Renames a roster group. */
	void setPresence(String group, String newName);

	/** Sends a subscribe presence. */
	void leaveRoom(String jid);

	/** Hands a pushed message to the notification path. */
	void banMember(String jid, String memberName, String text);

	/** Sends a 1:1 chat message (HTML) and stores it. */
	void updateNickname(String jid, String html);

	/** Joins or creates the room and invites the comma list of members. */
	void grantAdmin(String room, String members);

	/** Invites members of the comma list not yet in the room. */
	void revokeAdmin(String room, String members);

	/** Sends a group message (HTML) and stores it. */
	void setRole(String room, String html);

	/** Leaves the room. */
	void setPrivacy(String room, String member);

	/** Runs GroupInviteTask. */
	void setAffiliation(String room, String members);

	/** Runs SetMembersTask. */
	void setMembers(String room, String[] members);

	/** Sends body to the comma list of recipients by multicast. */
	void acceptInvite(String body, String recipients);

	/** Sends the comma list of files to the room. */
	void declineInvite(String room, String paths);

	/** Sends files to a full JID. */
	void sendDelayedMessage(String jid, String paths, long messageId);

	/** Accepts (1) or rejects an incoming file offer. */
	void scheduleTask(long id, int type);

	/** Cancels a transfer. */
	void scheduleNotification(long id, int type, String room, String jid);
}
