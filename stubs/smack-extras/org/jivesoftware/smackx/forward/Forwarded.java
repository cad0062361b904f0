/*
 * Stand-in for aSmack's org.jivesoftware.smackx.forward.Forwarded: the XEP-0297 wrapper
 * <forwarded xmlns="urn:xmpp:forward:0"> holding an optional delay and the forwarded stanza, with
 * its provider.
 */
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.xmlpull.v1.XmlPullParser;

public class Forwarded implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:forward:0";
	public static final String ELEMENT = "forwarded";

	private final DelayInfo delay;
	private final Packet forwardedPacket;

	public Forwarded(DelayInfo delay, Packet forwardedPacket) {
		this.delay = delay;
		this.forwardedPacket = forwardedPacket;
	}

	public Packet getForwardedPacket() {
		return forwardedPacket;
	}

	public DelayInfo getDelayInfo() {
		return delay;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (delay != null)
			buf.append(delay.toXML());
		buf.append(forwardedPacket.toXML());
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			DelayInfo delay = null;
			Packet packet = null;
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("delay".equals(parser.getName()))
						delay = (DelayInfo) new DelayInfoProvider().parseExtension(parser);
					else if ("message".equals(parser.getName()))
						packet = PacketParserUtils.parseMessage(parser);
				} else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
					done = true;
				}
			}
			if (packet == null)
				throw new Exception("forwarded extension must contain a packet");
			return new Forwarded(delay, packet);
		}
	}
}
