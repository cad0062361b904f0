/*
 * Stand-in for aSmack's org.jivesoftware.smackx.ping.packet.Ping: the XEP-0199 ping IQ
 * (<ping xmlns="urn:xmpp:ping"/>).
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	public Ping() {
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
