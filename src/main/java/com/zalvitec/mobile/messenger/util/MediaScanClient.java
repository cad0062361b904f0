package com.zalvitec.mobile.messenger.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one file once the media scanner connects, then disconnects. Subclasses override
 * onScanCompleted (calling super) to act on the scanned file.
 */
public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

	private final String path;

	private MediaScannerConnection connection;

	public MediaScanClient(String path) {
		this.path = path;
	}

	public void setConnection(MediaScannerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
