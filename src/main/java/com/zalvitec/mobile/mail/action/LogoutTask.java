/*
 * Sends a logout action for one account in the background, carrying the account's user name and
 * session id through MailTransport.sendLog. No result is delivered back, since the task defines no
 * onPostExecute.
 */
package com.zalvitec.mobile.mail.action;

import android.app.Activity;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.BaseParamInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

public class LogoutTask extends CompatAsyncTask {
	private MailTransport apiClient;
	private Activity activity;
	private AccountInfo accountInfo;
	public LogoutTask(Activity activity, AccountInfo accountInfo ) {
		this.activity = activity;
		this.accountInfo = accountInfo;
		apiClient = MailTransport.getInstance();
	}
	protected String logout(String... args) {
		BaseParamInfo params = new BaseParamInfo();
		// With a null account nothing is sent; in every case the task returns null.
		if(accountInfo != null) {
			params.setAction("logout");
			params.setUserName(accountInfo.getUserName());
			params.setSessionId(accountInfo.getSessionId());
			apiClient.sendLog(params);
		}

		
		return null;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return logout((String[])params);
	}
	

}
