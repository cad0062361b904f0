/*
 * Calls the controller's loadMoreMessages in the background; the empty string it returns goes to
 * an empty onWorkResult.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.net.CompatAsyncTask;

class SearchTask extends CompatAsyncTask {
	final MailListController owner;
	
	public SearchTask(MailListController mailListController) {
		owner = mailListController;
	}
	
	protected String doWork(String... params) {
		// Runs on the background thread, so loadMoreMessages must not touch views.
		owner.loadMoreMessages();
		return "";
	}
	
	protected void onWorkResult(String result) {}

	@Override
	protected Object doInBackground(Object... params) {
		return doWork((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onWorkResult((String) result);
	}
}
