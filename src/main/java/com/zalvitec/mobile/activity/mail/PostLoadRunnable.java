/*
 * Posted to the UI thread by LoadDataTask: restores the cached messages, then runs onDataLoaded
 * with a null result.
 */
package com.zalvitec.mobile.activity.mail;

class PostLoadRunnable implements Runnable {
	final LoadDataTask task;
	
	PostLoadRunnable(LoadDataTask loaddatatask) {
		task = loaddatatask;
	}
	
	@Override
	public void run() {
		task.activity.mailListController.restoreCachedMessages();
		task.onDataLoaded(null);
	}
}
