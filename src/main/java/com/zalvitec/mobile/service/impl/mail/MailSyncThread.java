/*
 * The background loop of DubuSyncMailService. Every syncIntervalMillis it rebuilds the account
 * from the myPref preferences and runs, on this thread, a folder sync followed by a message-list
 * sync for the current folder. Its stores and tasks are reused across passes. The loop stops when
 * the interval drops to 0, when the network is down, or when TimelySyncMailService is not running.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.mail.action.MailSyncManager;
import com.zalvitec.mobile.service.impl.TimelySyncMailService;
import com.zalvitec.mobile.utils.NetworkUtils;

class MailSyncThread extends Thread {
	/**
	 * Gives the loop access to the application and to the interval, which is read before every
	 * pass.
	 */
	final DubuSyncMailService service;
	
	public MailSyncThread(DubuSyncMailService service) {
		super();
		this.service = service;
		this.setName("Synchronize Mail in service");
	}
	
	/**
	 * These are created lazily on the first pass and reused afterwards, with a null user and the
	 * fixed zalvitec.db database.
	 */
	MailListService messageDb = null;
	FolderService folderDb = null;
	FolderSyncTask folderSyncTask = null;
	MailListSyncTask messageSyncTask = null;

	@Override
	public void run() {
		while (service.syncIntervalMillis > 0) {
			try {
				// The sleep comes first, so the first sync runs one full interval after start; an
				// interrupt ends the sleep early and the pass runs at once.
				Thread.sleep(service.syncIntervalMillis);
			} catch (Exception e) {
			}

			try {
				Application application = service.getApplication();
				SharedPreferences settings = application.getSharedPreferences("myPref", Context.MODE_PRIVATE);
				String sessionId = settings.getString("sessionId", null);
				int accountId = settings.getInt("accountId", 0);
				int domainId = settings.getInt("domainId", 0);
				String userName = settings.getString("login_account", null);
				String fullName = settings.getString("fullName", null);
				int syncIntervalMinutes = settings.getInt("sync_mail_box", 0);
				// A stored default_folder of 0 means there is no default folder.
				long defaultFolderId = settings.getLong("default_folder", 0);

				AccountInfo account = new AccountInfo();
				account.setAccountId(accountId);
				account.setDomainId(domainId);
				account.setUserName(userName);
				account.setSessionId(sessionId);
				account.setFullName(fullName);
				
				FolderInfo defaultFolder = null;
				if (defaultFolderId != 0) {
					defaultFolder = new FolderInfo();
					defaultFolder.setId(defaultFolderId);
				}

				Context context = application.getApplicationContext();
				// Losing the network exits the loop for good; only a later restartSyncThread
				// builds and starts a new thread.
				if (!NetworkUtils.isNetworkConnected(context)) {
					break;
				}

				// The application context must be the DubuApplication for this cast. If
				// TimelySyncMailService is not running, syncing is stopped and the loop exits.
				if (!((DubuApplication) context).isServiceRunning(TimelySyncMailService.class.getName())) {
					MailSyncManager.stopSync(context);
					break;
				}

				if (messageDb == null) {
					messageDb = new MailListService(context, null, "zalvitec.db");
				}
				if (folderDb == null) {
					folderDb = new FolderService(context, null, "zalvitec.db");
				}
				
				FolderManager folderDecorator = FolderManager.getInstance(context);
				FolderInfo folder = folderDecorator.getCurrentFolder();
				// Reloads the current folder when none is set or it differs from the stored
				// default; with no stored default the current folder is synced.
				if (defaultFolder != null && (folder == null || !folder.equalsId(defaultFolder))) {
						// If the lookup returns null, that null becomes the current folder and
						// this pass skips both syncs.
						folder = folderDb.getFolderById(defaultFolder.getId(), account);
						folderDecorator.setCurrentFolder(folder);
				}
				// Syncing happens only when a current folder exists, even though the folder sync
				// itself covers every folder.
				if (folder != null) {
					if (folderSyncTask == null) {
						folderSyncTask = new FolderSyncTask(context, false);
					}
					if (folderSyncTask != null) {
						folderSyncTask.setAccount(account);
						folderSyncTask.setFolderDb(folderDb);
						// Called directly on this thread, so folders are fetched and saved before
						// the message sync starts.
						folderSyncTask.syncInBackground(new String[0]);
					}
	
					if (messageSyncTask == null) {
						messageSyncTask = new MailListSyncTask(context, false);
					}
					if (messageSyncTask != null) {
						messageSyncTask.setAccountInfo(account);
						messageSyncTask.setMessageDao(messageDb);
						messageSyncTask.setFolderDao(folderDb);
						// The first argument is null, and MailListController.MODE_SEARCH is passed
						// as text.
						messageSyncTask.synchronizeMail(new String[] {
								null, String.valueOf(MailListController.MODE_SEARCH)
						});
					}
				}
			} catch (Exception e) {
				// A failure in any pass is logged, and the loop goes on to the next sleep.
				Log.e("Dubu Mail List", e.getMessage(), e);
			}
			// Restores the thread name, because FolderSyncTask.syncInBackground renames the
			// current thread.
			setName("Synchronize Mail in service");
		}
	}
}
