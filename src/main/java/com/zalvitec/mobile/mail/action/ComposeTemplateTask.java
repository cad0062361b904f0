/*
 * Fetches compose data for a message in the background and, back on the UI thread, turns the
 * reply's "attachments" JSON array into AttachmentInfo objects for
 * MailComposeActivity.addAttachmentList. doInBackground posts the first GetMessage2ComposeInfo to
 * composemessage.html, and onPostExecute hands the reply string to parseAttachments.
 */
package com.zalvitec.mobile.mail.action;

import android.util.Log;

import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.GetMessage2ComposeInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComposeTemplateTask extends CompatAsyncTask {
	private MailComposeActivity activity;
	public ComposeTemplateTask(MailComposeActivity activity) {
		this.activity = activity;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		// The varargs array is cast to GetMessage2ComposeInfo[], so execute must receive an array
		// of that type; only its first element is sent.
		return loadTemplate((GetMessage2ComposeInfo[]) params);
	}

	protected String loadTemplate(GetMessage2ComposeInfo... msgContent2Composes) {
		GetMessage2ComposeInfo msgContent2Compose = msgContent2Composes[0];
		String response = (String) MailTransport.getInstance().requestJson(
				AppConfig.baseUrl + "composemessage.html", msgContent2Compose,
				String.class);
		// The request is always made, but its reply is kept only when the type is 12; any other
		// type returns null, which parseAttachments treats as nothing to add.
		if (msgContent2Compose.getType() != 12)
			return null;
		else
			return response;
	}
	@Override
	protected void onPostExecute(Object result) {
		parseAttachments((String)result);
	}
	protected void parseAttachments(String result) {
		try {
			if (result == null)
				return;
			
			JSONObject jsonRoot = new JSONObject(result);
			JSONArray attachments = jsonRoot.getJSONArray("attachments");
			if (attachments == null)
				return;
			if (attachments.length() > 0) {
				List attachmentList  = new ArrayList();
				for (int i = 0; i < attachments.length(); i++) {
					AttachmentInfo file = new AttachmentInfo();
					// Each entry needs fileName, size and fileType; if one is missing the getter
					// throws, and the error is only logged, so no attachments are added.
					file.setFileName(attachments.getJSONObject(i).getString("fileName"));
					file.setSize(attachments.getJSONObject(i).getLong("size"));
					file.setFileType(attachments.getJSONObject(i).getString("fileType"));
					attachmentList.add(file);
				}
				
				activity.addAttachmentList(attachmentList);
			} 

		} catch (Exception e) {
			Log.e("Acme Compose", e.getMessage(), e);
		}

	}	
}
