/*
 * Runs MailTransport.operateMessages with the given parameters in the task's doInBackground step.
 * Any exception is logged, and the task result is always null.
 */
package com.zalvitec.mobile.mail.action;

import android.util.Log;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.bizbean.mail.MailListParamInfo;
import com.zalvitec.mobile.transport.MailTransport;

public class MailDetailLoadTask extends CompatAsyncTask {

	/**
	 * The transport singleton is fetched when the task object is created, not when it runs.
	 */
	MailTransport manager = MailTransport.getInstance();
	MailListParamInfo params;

	public MailDetailLoadTask(MailListParamInfo params) {
		this.params = params;
	}

	protected String runTask(Object... args) {
		try {
			manager.operateMessages(params);
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... args) {
		return runTask(args);
	}

}
