/*
 * Stands in for the custom aSmack parsing of <range offset length> and the stream trace inside a
 * stream-initiation offer. The <si> element is copied, parsed by Smack's own
 * StreamInitiationProvider, and its file replaced by a GroupStreamFile carrying range and trace.
 */
package org.jivesoftware.smackx.provider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.GroupStreamFile;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupStreamInitiationProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		StringBuilder xml = new StringBuilder();
		long[] range = null;
		List trace = new ArrayList();
		List namespaces = new ArrayList();
		boolean inTraceJid = false;
		int depth = 0;
		do {
			int event = parser.getEventType();
			if (event == XmlPullParser.START_TAG) {
				String ns = parser.getNamespace();
				xml.append("<").append(parser.getName());
				if (ns != null && ns.length() > 0 && (namespaces.isEmpty() || !ns.equals(namespaces.get(namespaces.size() - 1))))
					xml.append(" xmlns=\"").append(StringUtils.escapeForXML(ns)).append("\"");
				for (int i = 0; i < parser.getAttributeCount(); i++)
					xml.append(" ").append(parser.getAttributeName(i)).append("=\"")
							.append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("\"");
				xml.append(">");
				namespaces.add(ns);
				if ("range".equals(parser.getName()) && parser.getAttributeValue("", "offset") != null)
					range = new long[] { Long.parseLong(parser.getAttributeValue("", "offset")),
							Long.parseLong(parser.getAttributeValue("", "length")) };
				inTraceJid = "jid".equals(parser.getName()) && depth == 3;
				depth++;
			} else if (event == XmlPullParser.TEXT) {
				xml.append(StringUtils.escapeForXML(parser.getText()));
				if (inTraceJid)
					trace.add(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				xml.append("</").append(parser.getName()).append(">");
				namespaces.remove(namespaces.size() - 1);
				inTraceJid = false;
				depth--;
			}
			if (depth > 0)
				parser.next();
		} while (depth > 0);

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser copy = factory.newPullParser();
		copy.setInput(new StringReader(xml.toString()));
		copy.next();
		StreamInitiation si = (StreamInitiation) new StreamInitiationProvider().parseIQ(copy);
		StreamInitiation.File file = si.getFile();
		if (file != null) {
			GroupStreamFile groupFile = new GroupStreamFile(file.getName(), file.getSize());
			groupFile.setHash(file.getHash());
			groupFile.setDate(file.getDate());
			groupFile.setDesc(file.getDesc());
			groupFile.setRanged(file.isRanged());
			if (range != null) {
				groupFile.getRange().setOffset(range[0]);
				groupFile.getRange().setLength(range[1]);
			}
			groupFile.getStreamTrace().getInfos().addAll(trace);
			si.setFile(groupFile);
		}
		return si;
	}
}
