/*
 * Stand-in for aSmack's org.jivesoftware.smackx.ping.provider.PingProvider: parses an urn:xmpp:ping
 * IQ into a Ping.
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// <ping/> has no content: move to its end tag.
		while (!(parser.getEventType() == XmlPullParser.END_TAG && Ping.ELEMENT.equals(parser.getName())))
			parser.next();
		return new Ping();
	}
}
