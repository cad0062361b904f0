/*
 * Stand-in for aSmack's org.jivesoftware.smackx.carbons.Carbon: the XEP-0280 <sent/> or
 * <received/> element (urn:xmpp:carbons:2) around a Forwarded message, with its provider.
 */
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.forward.Forwarded;
import org.xmlpull.v1.XmlPullParser;

public class Carbon implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:carbons:2";

	public enum Direction {
		received, sent
	}

	private final Direction dir;
	private final Forwarded fwd;

	public Carbon(Direction dir, Forwarded fwd) {
		this.dir = dir;
		this.fwd = fwd;
	}

	public Direction getDirection() {
		return dir;
	}

	public Forwarded getForwarded() {
		return fwd;
	}

	public String getElementName() {
		return dir.toString();
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		return "<" + getElementName() + " xmlns=\"" + NAMESPACE + "\">" + fwd.toXML() + "</" + getElementName() + ">";
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			Direction dir = Direction.valueOf(parser.getName());
			Forwarded fwd = null;
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG && Forwarded.ELEMENT.equals(parser.getName()))
					fwd = (Forwarded) new Forwarded.Provider().parseExtension(parser);
				else if (eventType == XmlPullParser.END_TAG && dir.toString().equals(parser.getName()))
					done = true;
			}
			if (fwd == null)
				throw new Exception("carbon must contain a forwarded element");
			return new Carbon(dir, fwd);
		}
	}
}
