/*
 * Waits for a media scan of one path and, after the base client has handled the result, sends the
 * scanned file through the activity; a scan reporting no path sends nothing.
 */
package com.zalvitec.mobile.messenger;

import android.net.Uri;

import com.zalvitec.mobile.messenger.util.MediaScanClient;

class MediaScanCompletionListener extends MediaScanClient {
    MediaScanCompletionListener(MessengerManagerActivity activity, String scanPath) {
        super(scanPath);
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void onScanCompleted(String filePath, Uri uri) {
        super.onScanCompleted(filePath, uri);
        if (filePath != null) {
            activity.sendFile(filePath, 0L);
        }
    }
}
