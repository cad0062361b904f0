/*
 * Callback for StreamInitiationNotify packets passed on by GroupFileTransferManager.
 */
package org.jivesoftware.smackx.filetransfer.group;

import org.jivesoftware.smackx.packet.StreamInitiationNotify;

public interface GroupFileTransferNotifyListener {
	void handleNotify(StreamInitiationNotify notify);
}
