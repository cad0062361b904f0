/*
 * Receives the running byte count and the expected total as data is written.
 */
package com.zalvitec.mobile.net;

public interface ProgressListener {
	void onProgress(long total, long size);
}
