package com.zalvitec.mobile.messenger.chat.room;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A multi-user chat room joined with a bounded history.
 */
public class ChatRoom extends MultiUserChat {

	public ChatRoom(Connection connection, String room) {
		super(connection, room);
	}

	/**
	 * Joins as nickname, asking for the history of the last seconds (all history when seconds is
	 * not positive).
	 */
	public void joinWithHistory(String nickname, int seconds) throws XMPPException {
		DiscussionHistory history = new DiscussionHistory();
		if (seconds > 0) {
			history.setSeconds(seconds);
		}
		join(nickname, null, history, SmackConfiguration.getPacketReplyTimeout());
	}

	/**
	 * Leaves room, where the user is nickname: through this object when it is this joined room,
	 * else by sending the unavailable presence itself.
	 */
	public void leaveRoom(Connection connection, String room, String nickname) {
		if (room.equals(getRoom()) && isJoined()) {
			leave();
			return;
		}
		Presence presence = new Presence(Presence.Type.unavailable);
		presence.setTo(room + "/" + nickname);
		connection.sendPacket(presence);
	}
}
