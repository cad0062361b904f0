/*
 * Stand-in for the custom aSmack provider org.jivesoftware.smackx.provider
 * .StreamInitiationNotifyProvider: parses the app's si#notify IQ into a StreamInitiationNotify.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;
import org.xmlpull.v1.XmlPullParser;

public class StreamInitiationNotifyProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		StreamInitiationNotify notify = new StreamInitiationNotify();
		notify.setSesssionID(parser.getAttributeValue("", "id"));
		String state = parser.getAttributeValue("", "state");
		if (state != null)
			notify.setState(StreamInitiationNotify.State.valueOf(state));
		while (!(parser.getEventType() == XmlPullParser.END_TAG && StreamInitiationNotify.ELEMENT.equals(parser.getName())))
			parser.next();
		return notify;
	}
}
