package com.zalvitec.mobile.messenger.service;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalvitec.mobile.bizbean.messenger.ChatInfo;
import com.zalvitec.mobile.messenger.data.ChatProvider;

import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Incoming messages. A room invitation joins the room. A carbon copy from the own account is
 * unwrapped; a copy of a message sent elsewhere is stored as own. Other messages with a body are
 * stored in ChatProvider (HTML from the Base64 xhtml payload, time from any delay stamp) and
 * handed to the service callback, which notifies. Room messages name their sender by the Base64
 * nickname "jid/resource"; the room's echo of the own messages is not stored again, nor is a
 * delayed message already stored under its packet id.
 */
class MessageHandler implements PacketListener {

	final XmppConnection service;

	MessageHandler(XmppConnection service) {
		this.service = service;
	}

	public void processPacket(Packet packet) {
		try {
			Message msg = (Message) packet;
			boolean fromMe = false;
			Carbon carbon = (Carbon) msg.getExtension("sent", Carbon.NAMESPACE);
			if (carbon == null)
				carbon = (Carbon) msg.getExtension("received", Carbon.NAMESPACE);
			if (carbon != null) {
				// Only the own account may send carbons.
				if (msg.getFrom() != null && !service.bareJid(msg.getFrom()).equals(service.bareJid(service.connection.getUser())))
					return;
				fromMe = carbon.getDirection() == Carbon.Direction.sent;
				msg = (Message) carbon.getForwarded().getForwardedPacket();
			}
			if (joinInvitedRoom(msg) || msg.getType() == Message.Type.error || msg.getBody() == null || msg.getFrom() == null)
				return;

			String body = msg.getBody();
			String html = service.extractXhtmlBody(msg);
			if (StringUtils.isBlank(html))
				html = TextUtils.htmlEncode(body);
			DelayInformation delay = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
			if (delay == null)
				delay = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
			long time = delay != null && delay.getStamp() != null ? delay.getStamp().getTime() : System.currentTimeMillis();

			String from = msg.getFrom();
			String resource = service.resourceOf(from);
			ChatInfo chat = new ChatInfo();
			chat.setMessage(body);
			chat.setHtmlMessage(html);
			chat.setTime(time);
			chat.setPacketId(msg.getPacketID());
			chat.setResource(resource);
			chat.setDirection(fromMe ? 1 : 0);
			chat.setDeliveryStatus(fromMe ? 1 : 0);

			if (msg.getType() == Message.Type.groupchat) {
				if (resource.length() == 0)
					return;
				String member = resource;
				try {
					member = new String(Base64.decode(resource, Base64.NO_WRAP));
				} catch (IllegalArgumentException e) {
				}
				String memberJid = member.indexOf("/") != -1 ? member.substring(0, member.indexOf("/")) : member;
				if (memberJid.equalsIgnoreCase(service.config.jabberId))
					return;
				String room = service.bareJid(from);
				if (delay != null && isStored(msg.getPacketID(), room))
					return;
				chat.setJid(memberJid);
				chat.setGroupChatId(room);
				service.saveChat(chat);
				if (service.serviceCallBack != null)
					service.serviceCallBack.onMessage(Message.Type.groupchat, "", from, body);
			} else {
				String jid = fromMe ? service.bareJid(msg.getTo()) : service.bareJid(from);
				if (delay != null && isStored(msg.getPacketID(), jid))
					return;
				chat.setJid(jid);
				service.saveChat(chat);
				if (!fromMe && service.serviceCallBack != null)
					service.serviceCallBack.onMessage(msg.getType(), "", jid, body);
			}
		} catch (Exception e) {
			Log.e("DubuMessenger.SmackableImp", "incoming message", e);
		}
	}

	/**
	 * A mediated (muc#user) or direct (jabber:x:conference) invitation joins the room off this
	 * thread.
	 */
	private boolean joinInvitedRoom(Message msg) {
		String room = null;
		MUCUser mucUser = (MUCUser) msg.getExtension("x", "http://jabber.org/protocol/muc#user");
		if (mucUser != null && mucUser.getInvite() != null && msg.getFrom() != null)
			room = service.bareJid(msg.getFrom());
		GroupChatInvitation invitation = (GroupChatInvitation) msg.getExtension("x", "jabber:x:conference");
		if (room == null && invitation != null)
			room = invitation.getRoomAddress();
		if (room == null)
			return false;
		new Thread(new GroupInviteTask(service, room, "")).start();
		return true;
	}

	private boolean isStored(String pid, String conv) {
		if (pid == null)
			return false;
		Cursor cursor = service.contentResolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" },
				"pid=? AND conv=?", new String[] { pid, conv }, null);
		if (cursor == null)
			return false;
		boolean stored = cursor.getCount() > 0;
		cursor.close();
		return stored;
	}
}
