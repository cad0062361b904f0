/*
 * Uploads one attachment file and forwards transfer progress to the BaseActivity. The URL is
 * AppConfig.baseUrl followed by "uploadfile.html", and the compose info is sent as a query string
 * built by HttpHelper. The task passes itself to MailTransport as the ProgressListener, so each
 * progress callback reaches onTransferProgress.
 */
package com.zalvitec.mobile.mail.action;

import android.util.Log;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.net.ProgressListener;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.transport.MailTransport;
import com.zalvitec.mobile.utils.HttpHelper;

import java.io.File;

public class ComposeUploadTask extends CompatAsyncTask implements ProgressListener {

	private File file;
	private ComposeMessageInfo params;
	private BaseActivity activity;

	public ComposeUploadTask(BaseActivity activity, File file, ComposeMessageInfo params) {
		this.file = file;
		this.params = params;
		this.activity = activity;
	}

	protected String uploadFile(String... params) {
		StringBuilder baseUrl = new StringBuilder();
		baseUrl.append(AppConfig.baseUrl);
		baseUrl.append("uploadfile.html");
		StringBuilder extra = new StringBuilder();
		// this.params is the compose info. Inside this method, the varargs parameter of the same
		// name hides the field, so the "this." prefix is required.
		extra.append(HttpHelper.toQueryString(this.params));

		try {
			MailTransport api = MailTransport.getInstance();
			api.uploadAttachment(file, baseUrl.toString(), extra.toString(), this);
		} catch (Exception e) {
			// Any upload failure is only logged, and the method returns null either way.
			Log.e("Dubu Compose", "Upload file fail", e);
		}

		return null;
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		activity.onTransferProgress(bytesWritten, totalSize);
	}

	@Override
	protected Object doInBackground(Object... args) {
		return uploadFile((String[]) args);
	}

}
