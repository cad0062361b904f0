/*
 * Extends the Smack file-transfer manager to handle group transfers. Incoming stream initiations
 * become GroupFileTransferRequest objects and go to the listeners kept here. Group outgoing
 * transfers are built with both the plain negotiator and the group negotiator. Notify packets
 * reach GroupFileTransferNotifyListener callbacks through a packet listener, which is registered
 * on the connection only when the first notify listener is added. Both listener lists are locked
 * on the list itself and copied to an array before any callback runs, so a callback can add
 * listeners without blocking. Rejecting a group request answers the initiation directly with a
 * not_allowed error IQ.
 */
package org.jivesoftware.smackx.filetransfer.group;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.GroupFileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.packet.GroupStreamFile;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.jivesoftware.smackx.packet.StreamInitiationNotify;

public class GroupFileTransferManager extends FileTransferManager {
	
	/**
	 * Handed to each transfer made by createOutgoingGroupFileTransfer, which negotiates through
	 * it.
	 */
	private final GroupFileTransferNegotiator groupFileTransferNegotiator;
	/**
	 * Stays null until the first addNotifyListener call.
	 */
	private List notifyListener;
	// Smack 3.2.1 keeps these private in FileTransferManager, so the group manager holds its own.
	private final Connection connection;
	private final FileTransferNegotiator fileTransferNegotiator;
	/**
	 * Filled by addFileTransferListener and read by fireNewRequest.
	 */
	private final List listeners = new ArrayList();

	public GroupFileTransferManager(Connection connection) {
		super(connection);
		this.connection = connection;
		this.fileTransferNegotiator = FileTransferNegotiator.getInstanceFor(connection);
		groupFileTransferNegotiator = GroupFileTransferNegotiator
				.getInstanceFor(connection);
	}
	
	/**
	 * Registers a single packet listener for StreamInitiationNotify packets; each packet is cast
	 * and passed to handleNotify.
	 */
	private void initNotifyListener() {
		notifyListener = new ArrayList();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handleNotify((StreamInitiationNotify) packet);
			}
		}, new PacketTypeFilter(StreamInitiationNotify.class));
	}
	
	public void addNotifyListener(GroupFileTransferNotifyListener listener) {
		if(notifyListener == null)
			initNotifyListener();
		synchronized (notifyListener) {
			notifyListener.add(listener);
		}
	}

	@Override
	public void addFileTransferListener(FileTransferListener li) {
		// The listener is also registered with the base class, and a copy is kept here because
		// fireNewRequest reads this list.
		super.addFileTransferListener(li);
		synchronized (listeners) {
			listeners.add(li);
		}
	}

	@Override
	protected IncomingFileTransfer createIncomingFileTransfer(
			FileTransferRequest request) {
		return super.createIncomingFileTransfer(request);
	}

	public GroupIncomingFileTransfer createIncomingGroupFileTransfer(
			FileTransferRequest request) {
		if (request == null) {
			throw new NullPointerException("RecieveRequest cannot be null");
		}
		return new GroupIncomingFileTransfer(request, fileTransferNegotiator);
	}

	/**
	 * Unlike createOutgoingGroupFileTransfer, the transfer made here gets no partition and no
	 * group negotiator.
	 */
	@Override
	public OutgoingFileTransfer createOutgoingFileTransfer(String peer) {
		// One-to-one stream ids start with an empty segment (":a:b"); the code splits them on ':'.
		return new GroupOutgoingFileTransfer(connection.getUser(), peer, ":"
				+ fileTransferNegotiator.getNextStreamID() + ":" + StringUtils.randomString(12), fileTransferNegotiator);
	}

	public GroupOutgoingFileTransfer createOutgoingGroupFileTransfer(
			String peer, String streamID, GroupStreamFile file) {
		GroupOutgoingFileTransfer transfer = new GroupOutgoingFileTransfer(
				connection.getUser(), peer, streamID, fileTransferNegotiator, file);
		// Must be set before openStream, because negotiateStream calls the group negotiator.
		transfer.setGroupFileTransferNegotiator(groupFileTransferNegotiator);
		return transfer;
	}

	/**
	 * Copies the listeners under the lock and calls them outside it. Every listener receives the
	 * same GroupFileTransferRequest, which keeps this manager so acceptGroupFileTransfer can reach
	 * createIncomingGroupFileTransfer.
	 */
	@Override
	protected void fireNewRequest(StreamInitiation initiation) {
		FileTransferListener[] listeners;
		synchronized (this.listeners) {
			listeners = new FileTransferListener[this.listeners.size()];
			this.listeners.toArray(listeners);
		}
		FileTransferRequest request = new GroupFileTransferRequest(this,
				initiation);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].fileTransferRequest(request);
		}
	}
	
	/**
	 * Runs on the connection's packet-listener thread. notifyListener is non-null here because the
	 * packet listener is registered only after initNotifyListener has created the list.
	 */
	protected void handleNotify(StreamInitiationNotify notify) {
		GroupFileTransferNotifyListener[] listeners;
		synchronized (notifyListener) {
			listeners = new GroupFileTransferNotifyListener[notifyListener.size()];
			notifyListener.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].handleNotify(notify);
		}
	}

	@Override
	protected void rejectIncomingFileTransfer(FileTransferRequest request) {
		// A group request exposes its initiation through GroupFileTransferRequest. The error IQ
		// reuses the initiation's packet id so the sender can match the reply.
		if (request instanceof GroupFileTransferRequest) {
			StreamInitiation streamInitiation = ((GroupFileTransferRequest) request)
					.getStreamInitiation();
			IQ iq = FileTransferNegotiator.createIQ(
					streamInitiation.getPacketID(), streamInitiation.getFrom(),
					streamInitiation.getTo(), IQ.Type.ERROR);
			iq.setError(new XMPPError(XMPPError.Condition.not_allowed));
			connection.sendPacket(iq);
		} else {
			super.rejectIncomingFileTransfer(request);
		}
	}
}
