/*
 * Sends a composed message through ComposeMailApi in the task's doInBackground step and reports
 * the outcome to a MailComposeController. sendMessage stores the API result in a field and returns
 * null. onPostExecute then passes that stored field, not its own null argument, to onSendResult.
 */
package com.zalvitec.mobile.mail.action;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeResultInfo;
import com.zalvitec.mobile.service.api.mail.ComposeMailApi;

public class ComposeSendTask extends CompatAsyncTask {

	private ComposeMailApi service;
	private ComposeMessageInfo message;
	private MailComposeController listener;
	private ComposeResultInfo result;

	public ComposeSendTask(MailComposeController listener, ComposeMailApi service, ComposeMessageInfo message) {
		this.service = service;
		this.message = message;
		this.listener = listener;
	}

	protected String sendMessage(String... params) {
		result = this.service.compose(message);
		return null;
	}

	protected void onSendFinished(String result) {
		listener.onSendResult(this.result);
	}

	@Override
	protected Object doInBackground(Object... args) {
		return sendMessage((String[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		onSendFinished((String) result);
	}
}
