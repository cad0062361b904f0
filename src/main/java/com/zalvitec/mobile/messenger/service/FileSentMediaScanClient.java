package com.zalvitec.mobile.messenger.service;

import android.content.Intent;
import android.net.Uri;

import com.zalvitec.mobile.messenger.util.MediaScanClient;

/**
 * Scans a received file into the media store, then broadcasts the transfer's completion intent.
 */
class FileSentMediaScanClient extends MediaScanClient {

	final XmppConnection service;
	private final int status;
	private final long id;
	private final Intent intent;

	FileSentMediaScanClient(XmppConnection service, String path, int status, long id, Intent intent) {
		super(path);
		this.service = service;
		this.status = status;
		this.id = id;
		this.intent = intent;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		super.onScanCompleted(path, uri);
		service.service.sendBroadcast(intent);
	}
}
