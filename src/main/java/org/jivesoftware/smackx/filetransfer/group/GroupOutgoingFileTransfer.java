/*
 * Sends one partition of a file, a byte range described by GroupStreamFile, to a peer over a
 * stream negotiated with the group negotiator. The caller sets the negotiator, calls openStream to
 * negotiate and store the output stream, then calls sendPartition with an input stream that starts
 * at the beginning of the whole file. Negotiation moves the status from initial through
 * negotiating_transfer and negotiating_stream to negotiated. A failure sets error or cancelled
 * instead, and when no stream was stored, sendPartition returns at once.
 */
package org.jivesoftware.smackx.filetransfer.group;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.GroupFileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.filetransfer.StreamNegotiator;
import org.jivesoftware.smackx.packet.GroupStreamFile;

public class GroupOutgoingFileTransfer extends OutgoingFileTransfer {
	
	/**
	 * Passed to negotiateGroupOutgoingTransfer as the time to wait for the peer's answer.
	 */
	private static int RESPONSE_TIMEOUT = 1200000; 
	private static int BUFFER_SIZE = 16384;
	private GroupFileTransferNegotiator groupFileTransferNegotitor;
	
	private String initiator;
	private GroupStreamFile partition;
	private OutputStream outputStream;

	protected GroupOutgoingFileTransfer(String initiator, String peer,
			String streamID, FileTransferNegotiator fileTransferNegotiator) {
		super(initiator, peer, streamID, fileTransferNegotiator);
		this.initiator = initiator;
	}
	
	protected GroupOutgoingFileTransfer(String initiator, String peer,
			String streamID, FileTransferNegotiator fileTransferNegotiator, GroupStreamFile partition) {
		super(initiator, peer, streamID, fileTransferNegotiator);
		this.initiator = initiator;
		this.partition = partition;
	}
	
	/**
	 * Each updateStatus call succeeds only from the expected status, so a status changed
	 * elsewhere, such as a cancel, turns into an exception here.
	 */
	private OutputStream negotiateStream() throws XMPPException {
		if (!updateStatus(Status.initial, Status.negotiating_transfer)) {
			throw new XMPPException("Illegal state change: Status.initial");
		}
		StreamNegotiator streamNegotiator = groupFileTransferNegotitor
				.negotiateGroupOutgoingTransfer(getPeer(), streamID, partition, RESPONSE_TIMEOUT);
		// No negotiator means the peer did not respond; mark the transfer as
		// failed and return no stream.
		if (streamNegotiator == null) {
			setStatus(Status.error);
			setError(Error.no_response);
			return null;
		}
		// Otherwise attempt to negotiate the stream.
		if (!updateStatus(Status.negotiating_transfer, Status.negotiating_stream)) {
			throw new XMPPException("Illegal state change: Status.negotiating_transfer");
		}
		// The stored initiator is passed as the stream's initiator.
		this.outputStream = streamNegotiator.createOutgoingStream(streamID,
				this.initiator, getPeer());
		if (!updateStatus(Status.negotiating_stream, Status.negotiated)) {
			throw new XMPPException("Illegal state change: Status.negotiating_stream");
		}
		return this.outputStream;
	}

	private void writePacketStream(InputStream inputStream) throws XMPPException {
		try {
			int bufferSize = BUFFER_SIZE;
			byte[] b = new byte[bufferSize];
			int bytesRead = 0;
			long offset = partition.getRange().getOffset();
			int bytesToSkip = (int) partition.getRange().getLength();
			// skip may move fewer bytes than asked, or none. When it moves none, a single read
			// either consumes one byte or ends skipping at end of input. For example, skipping
			// 5000 may take 4096 and then 904.
			while (offset > 0) {
				long skipped = inputStream.skip(offset);
				if (skipped <= 0) {
					if (inputStream.read() == -1) {
						break;
					}
					skipped = 1;
				}
				offset -= skipped;
			}
			// bytesToSkip holds the range length, the count of bytes to send, and each chunk is
			// trimmed to it. For 40000 bytes and a 16384-byte buffer, the reads ask for 16384,
			// 16384, then 7232. A range shorter than the buffer reads only its own length.
			int availableBytes = bufferSize;
			do {
				if (bytesToSkip < availableBytes)
					availableBytes = bytesToSkip;
				else if (bytesRead + availableBytes > bytesToSkip) {
					availableBytes = bytesToSkip - bytesRead;
				}
				int count;
				try {
					count = inputStream.read(b, 0, availableBytes);
				} catch (IOException e) {
					throw new XMPPException("error reading from input stream",
							e);
				}
				if (count == -1) {
					break;
				}
				bytesRead += count;
				try {
					outputStream.write(b, 0, count);
				} catch (IOException e) {
					throw new XMPPException("error writing to output stream", e);
				}
			} while ((getStatus() != Status.cancelled)
					&& (bytesRead < bytesToSkip));
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			throw new XMPPException("forward packet failed");
		} finally {
			// The streams are closed again here so they are released when copying fails; flush and
			// close errors are ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				outputStream.flush();
			} catch (IOException e) {
			}
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	public GroupFileTransferNegotiator getGroupFileTransferNegotiator() {
		return groupFileTransferNegotitor;
	}
	
	/**
	 * Sets the name and size from the partition before negotiating. An XMPP error of type CANCEL
	 * marks the transfer cancelled, any other failure marks it error, and the exception is kept
	 * through setException.
	 */
	public synchronized void openStream() {
		this.setFileInfo(partition.getName(), partition.getSize());
		try {
			outputStream = negotiateStream();
		} catch (XMPPException e) {
			Log.e("group file transfer GroupOutgoingFileTransfer", e.getMessage());
			if (e.getXMPPError() != null && e.getXMPPError().getType() == XMPPError.Type.CANCEL) {
				setStatus(Status.cancelled);
			} else {
				setStatus(Status.error);
			}
			setException(e);
		} catch (IllegalStateException e) {
			setStatus(Status.error);
			setException(e);
		}
		if (outputStream == null) {
		}
	}
	
	/**
	 * Errors are logged and recorded as Status.error rather than thrown to the caller.
	 */
	public void sendPartition(InputStream inputStream) {
		if (outputStream == null || inputStream == null) {
			return;
		}
		try {
			writePacketStream(inputStream);
		} catch (XMPPException e) {
			setStatus(Status.error);
			Log.e("group file transfer", e.getMessage());
		}
	}
	
	public void setGroupFileTransferNegotiator(GroupFileTransferNegotiator groupFileTransferNegotitor) {
		this.groupFileTransferNegotitor = groupFileTransferNegotitor;
	}
	
	/**
	 * Replaces the id that negotiateStream uses, so it has an effect only before openStream.
	 */
	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}
}
