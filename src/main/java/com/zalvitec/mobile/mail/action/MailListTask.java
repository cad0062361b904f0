/*
 * Runs MailTransport.runMessageOperation with the given list parameters on a background thread; it
 * always returns null and defines no onPostExecute, so callers get no result from it.
 */
package com.zalvitec.mobile.mail.action;

import com.zalvitec.mobile.bizbean.mail.MailListParamInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

public class MailListTask extends CompatAsyncTask {
	private MailTransport apiClient;
	private MailListParamInfo mailListParams;
	public MailListTask(MailListParamInfo params) {
		mailListParams = params;
		apiClient = MailTransport.getInstance();
	}
	protected String loadMailList(String... args) {
		apiClient.runMessageOperation(mailListParams);
		return null;
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		return loadMailList((String[])arg0);
	}
	
}
