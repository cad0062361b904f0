/*
 * Multipart request body that reports upload progress. writeTo wraps the target stream so every
 * write reaches the listener with the running count, using getContentLength() as the total.
 */
package com.zalvitec.mobile.net;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class UploadEntity extends MultipartEntity {
	
	private final ProgressListener progressListener;

    public UploadEntity(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
	public void writeTo(final OutputStream stream) throws IOException {
        super.writeTo(new ProgressOutputStream(stream, progressListener, getContentLength()));
    }
}
