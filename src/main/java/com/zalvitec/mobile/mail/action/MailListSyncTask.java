/*
 * Moves the given mails according to the parameters through the MailTransport singleton.
 * Exceptions from moveMessages are not caught here, and the result is always null.
 */
package com.zalvitec.mobile.mail.action;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.bizbean.mail.MailListParamInfo;
import com.zalvitec.mobile.transport.MailTransport;

import java.util.List;

public class MailListSyncTask extends CompatAsyncTask {

	private MailTransport manager = MailTransport.getInstance();
	private List mails;
	private MailListParamInfo params;

	public MailListSyncTask(List mails, MailListParamInfo params) {
		this.mails = mails;
		this.params = params;
	}

	protected String runTask(Object... args) {
		manager.moveMessages(mails, params);
		return null;
	}

	@Override
	protected Object doInBackground(Object... args) {
		return runTask(args);
	}
}
