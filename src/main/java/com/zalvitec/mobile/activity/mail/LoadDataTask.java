/*
 * Reloads the mail list off the UI thread, then builds or refreshes the mail manager screen. When
 * cached messages exist, the background step first posts PostLoadRunnable to show them and then
 * calls onReload; afterwards onPostExecute runs onDataLoaded.
 */
package com.zalvitec.mobile.activity.mail;

import android.os.Handler;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.messenger.R;

class LoadDataTask extends CompatAsyncTask {
	final MailManagerActivity activity;
	private Handler handler;
	
	LoadDataTask(MailManagerActivity mailmanageractivity) {
		handler = new Handler();
		activity = mailmanageractivity;
	}
	
	protected String loadData(String... args) {
		Thread.currentThread().setName("load data async task");
		// With no cache nothing is shown early; with a cache, the 200 ms pause comes before the
		// post, and an interrupt only cuts the pause short.
		if (MailListController.cachedMessages != null && MailListController.cachedMessages.size() > 0) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {}
			
			activity.runOnUiThread(new PostLoadRunnable(this));
		}
		activity.mailListController.onReload();
		return null;
	}
	
	protected void onDataLoaded(String result) {
		super.onPostExecute(result);
		
		// The layout is set only when it is not already present, so a second call keeps the
		// existing views.
		if (activity.findViewById(R.id.activity_mail_manager) == null) {
			activity.setContentView(R.layout.activity_mail_manager);
		}
		// loggedIn makes the view setup run once, although onDataLoaded can run both from
		// PostLoadRunnable and after the task ends.
		if (!activity.loggedIn) {
			activity.initMainUi();
			activity.mailListController.findViews();
			activity.folderNavigator.bindViews();
			activity.loggedIn = true;
		}
		
		activity.mailListController.getAdapter().notifyDataSetChanged();
		
		activity.folderNavigator.reloadGroups(true);
	}
	
	protected void handleCancel(String result) {
		super.onCancelled(result);
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return loadData((String[]) args);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(Object result) {
		handleCancel((String) result);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onDataLoaded((String) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
