/*
 * Downloads one attachment off the UI thread for its AttachmentItemView: the background step
 * fetches it from the server into the given file's folder and name, and the UI-thread step tells
 * the view the download ended, opens the file when asked to, and has the media scanner index it.
 */
package com.zalvitec.mobile.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.utils.HttpHelper;

import java.io.File;

import org.springframework.web.util.UriUtils;

class AttachmentDownloadTask extends CompatAsyncTask {

	final AttachmentItemView owner;
	/**
	 * Read on the UI thread after the download; the owning view sets it to true for a visible
	 * download and false for a silent one.
	 */
	private boolean openOnFinish = true;

	AttachmentDownloadTask(AttachmentItemView owner) {
		this.owner = owner;
	}

	protected File downloadFile(File... file) {

		AttachmentInfo info = owner.info;

		MailDetailParamInfo params = null;
		if (owner.activity instanceof MailViewDetailActivity) {
			params = ((MailViewDetailActivity) owner.activity).getDetailParams();
		}
		else if (owner.activity instanceof MailComposeActivity) {
			params = ((MailComposeActivity) owner.activity).getDetailParams();
		}
		File result = null;
		try {
			// Only the file name and folder name are URL-encoded as UTF-8; any exception,
			// including one from missing detail parameters, is logged and leaves result null.
			String url = AppConfig.baseUrl + "downloadfile.html?";
			url += "action=" + "download";
			url += "&id=" + params.getIdMail();
			url += "&filename=" + UriUtils.encodeQueryParam(info.getFileName(), "UTF-8");
			url += "&folderName=" + UriUtils.encodeQueryParam(params.getFolderName(), "UTF-8");
			url += "&sessionId=" + params.getSessionId();
			url += "&userName=" + params.getUserName();
			
			File output = file[0];
			result = HttpHelper.downloadFile(url, output.getName(), output.getParent());
			
			info.setFile(result);
		} catch (Exception e) {
			Log.e("", "Attachment download failed", e);
		}
		return result;

	}

	protected void onFileDownloaded(File result) {
		owner.downloaded = true;
		owner.finishDownload();

		// a failed download yields no file to open
		if (openOnFinish && result != null) {
			Uri localFileUri = Uri.fromFile(result);
			owner.openDownloadedFile(localFileUri);
		}

		// Makes the new file visible to media apps.
		if (result != null) {
			owner.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
			                                        Uri.fromFile(result)));
		}
	}

	public void setOpenOnFinish(boolean openOnFinish) {
		this.openOnFinish = openOnFinish;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The first argument must be the target File.
		return downloadFile((File) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFileDownloaded((File) result);
	}

}
