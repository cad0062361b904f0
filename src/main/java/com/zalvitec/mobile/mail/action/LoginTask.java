/*
 * Runs a MailTransport login with a LoginParamsInfo in the background and hands the raw reply
 * string to the activity that launched the task.
 */
package com.zalvitec.mobile.mail.action;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.AddAccountActivity;
import com.zalvitec.mobile.bizbean.mail.LoginParamsInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

/**
 * Task of doing login for one email account
 * 
 */
public class LoginTask extends CompatAsyncTask {
	private BaseActivity activity;

	public LoginTask(BaseActivity activity) {
		this.activity = activity;
	}


	@Override
	protected Object doInBackground(Object... params) {
		return requestLogin(params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		deliverResult((String)result);
	}
	
	protected void deliverResult(String jsonResult)
	{
		// Only LoginActivity and AddAccountActivity receive the result; any other BaseActivity
		// gets no callback.
		if (activity instanceof LoginActivity) {
			LoginActivity loginActivity = (LoginActivity) activity;
			loginActivity.handleLoginResponse(jsonResult);
		} else if (activity instanceof AddAccountActivity) {
			((AddAccountActivity) activity).handleLoginResult(jsonResult);
		}		
	}

	protected String requestLogin(Object... params) {
		// The first execute argument must be a LoginParamsInfo; any further arguments are ignored.
		return MailTransport.getInstance().login(
				(LoginParamsInfo) params[0]);		
	}
}
