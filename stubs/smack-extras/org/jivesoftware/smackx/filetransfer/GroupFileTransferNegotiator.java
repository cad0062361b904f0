/*
 * Stand-in for the custom aSmack class org.jivesoftware.smackx.filetransfer
 * .GroupFileTransferNegotiator: offers one part of a group file (a GroupStreamFile with range and
 * trace) to a peer under a given stream id (XEP-0095/0096) and returns the stream negotiator
 * (SOCKS5 and/or in-band bytestreams) the peer chose.
 */
package org.jivesoftware.smackx.filetransfer;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.GroupStreamFile;
import org.jivesoftware.smackx.packet.StreamInitiation;

public class GroupFileTransferNegotiator {

	private static final String BYTESTREAMS = "http://jabber.org/protocol/bytestreams";
	private static final String IBB = "http://jabber.org/protocol/ibb";

	private static final Map<Connection, GroupFileTransferNegotiator> instances = new WeakHashMap<Connection, GroupFileTransferNegotiator>();

	private final Connection connection;
	private final StreamNegotiator byteStreamNegotiator;
	private final StreamNegotiator inbandNegotiator;

	private GroupFileTransferNegotiator(Connection connection) {
		this.connection = connection;
		// Makes sure the connection announces and accepts file transfers.
		FileTransferNegotiator.getInstanceFor(connection);
		byteStreamNegotiator = new Socks5TransferNegotiator(connection);
		inbandNegotiator = new IBBTransferNegotiator(connection);
	}

	public static synchronized GroupFileTransferNegotiator getInstanceFor(Connection connection) {
		GroupFileTransferNegotiator negotiator = instances.get(connection);
		if (negotiator == null) {
			negotiator = new GroupFileTransferNegotiator(connection);
			instances.put(connection, negotiator);
		}
		return negotiator;
	}

	/**
	 * Returns null when the peer does not answer within responseTimeout ms; a refusal throws.
	 */
	public StreamNegotiator negotiateGroupOutgoingTransfer(String userID, String streamID,
			GroupStreamFile file, int responseTimeout) throws XMPPException {
		StreamInitiation si = new StreamInitiation();
		si.setSesssionID(streamID);
		si.setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
		si.setFile(file);

		DataForm form = new DataForm(Form.TYPE_FORM);
		FormField field = new FormField("stream-method");
		field.setType(FormField.TYPE_LIST_SINGLE);
		for (String namespace : FileTransferNegotiator.getSupportedProtocols())
			field.addOption(new FormField.Option(namespace));
		form.addField(field);
		si.setFeatureNegotiationForm(form);

		si.setFrom(connection.getUser());
		si.setTo(userID);
		si.setType(IQ.Type.SET);

		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(si.getPacketID()));
		connection.sendPacket(si);
		Packet response = collector.nextResult(responseTimeout);
		collector.cancel();

		if (!(response instanceof IQ))
			return null;
		IQ iq = (IQ) response;
		if (iq.getType() == IQ.Type.ERROR)
			throw new XMPPException(iq.getError());
		if (iq.getType() != IQ.Type.RESULT || !(iq instanceof StreamInitiation))
			throw new XMPPException("File transfer response unreadable");
		return selectNegotiator(((StreamInitiation) iq).getFeatureNegotiationForm());
	}

	private StreamNegotiator selectNegotiator(DataForm form) throws XMPPException {
		boolean bytestreams = false;
		boolean ibb = false;
		if (form != null) {
			for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
				FormField field = fields.next();
				if (!"stream-method".equals(field.getVariable()))
					continue;
				for (Iterator<String> values = field.getValues(); values.hasNext();) {
					String value = values.next();
					bytestreams |= BYTESTREAMS.equals(value);
					ibb |= IBB.equals(value);
				}
			}
		}
		if (bytestreams && ibb)
			return new FaultTolerantNegotiator(connection, byteStreamNegotiator, inbandNegotiator);
		if (bytestreams)
			return byteStreamNegotiator;
		if (ibb)
			return inbandNegotiator;
		throw new XMPPException("No acceptable transfer mechanism");
	}
}
