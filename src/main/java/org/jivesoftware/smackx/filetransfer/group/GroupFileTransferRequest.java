/*
 * Wraps an incoming stream initiation whose file is a GroupStreamFile and exposes its byte range
 * and trace info. Accepting it returns a GroupIncomingFileTransfer made by the manager the request
 * was built with.
 */
package org.jivesoftware.smackx.filetransfer.group;

import java.util.List;

import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.packet.GroupStreamFile;
import org.jivesoftware.smackx.packet.StreamInitiation;

public class GroupFileTransferRequest extends FileTransferRequest {
	private final GroupFileTransferManager groupManager;
	
	public GroupFileTransferRequest(FileTransferManager manager,
			StreamInitiation initiation) {
		super(manager, initiation);
		// Throws ClassCastException unless the manager is a GroupFileTransferManager.
		groupManager = (GroupFileTransferManager) manager;
	}

	public GroupIncomingFileTransfer acceptGroupFileTransfer() {
        return groupManager.createIncomingGroupFileTransfer(this);
    }

	/**
	 * Returns 0 when the initiation, its file or the range is missing. getStreamFile casts the
	 * file, so a file that is not a GroupStreamFile fails with ClassCastException.
	 */
	public long getRangeLength() {
		return getStreamInitiation() != null
				&& getStreamInitiation().getFile() != null
				&& getStreamFile().getRange() != null ? getStreamFile().getRange().getLength() : 0;
	}

	public long getRangeOffset() {
		return getStreamInitiation() != null
				&& getStreamInitiation().getFile() != null
				&& getStreamFile().getRange() != null ? getStreamFile().getRange().getOffset() : 0;
	}

	public GroupStreamFile getStreamFile() {
		return (GroupStreamFile) getStreamInitiation().getFile();
	}

	/**
	 * Overriding the method in this package lets GroupFileTransferManager, which shares the
	 * package, call this protected method.
	 */
	@Override
	protected StreamInitiation getStreamInitiation() {
		return super.getStreamInitiation();
	}

	/**
	 * Returns null, not an empty list, when any link in the chain is missing.
	 */
	public List getStreamTraceInfo() {
		return getStreamInitiation() != null
				&& getStreamInitiation().getFile() != null
				&& getStreamFile().getStreamTrace() != null ? getStreamFile().getStreamTrace().getInfos() : null;
	}
}
