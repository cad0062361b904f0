/*
 * Fetches the account's folder tree from the server's mobileMailBox endpoint and mirrors it into
 * the local folder store. fetchFolders requests the JSON, and parseFolders flattens each root with
 * parseFolderTree into a list that puts parents before children. removeStaleFolders then deletes
 * local folders whose path is absent from that list, and saveFolderIds stores the parsed folders.
 * If the mail manager was the current activity when the sync began, its folder navigator is told
 * of the result. The class runs either as an AsyncTask obtained through getInstance, or directly
 * through syncInBackground with an account and folder store set beforehand.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.MailBoxListController;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;
import com.zalvitec.mobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderSyncTask extends CompatAsyncTask {
	/**
	 * The task handed out by getInstance.
	 */
	static FolderSyncTask instance = null;
	private Context context = null;
	private AccountInfo account;
	private MailBoxListController listener = null;
	private FolderInfo currentFolder = null;
	private FolderService folderDb;
	private MailTransport requestClient = MailTransport
			.getInstance();

	/**
	 * Both constructors do the same work and require the context to be the DubuApplication,
	 * because it is cast to read the account; the folder store gets a null user.
	 */
	private FolderSyncTask(final Context ctx) {
		context = ctx;
		account = ((DubuApplication) context).getAccountInfo();
		folderDb = new FolderService(context, null, "zalvitec.db");
	}

	public FolderSyncTask(final Context ctx, boolean isFragment) {
		context = ctx;
		account = ((DubuApplication) context).getAccountInfo();
		folderDb = new FolderService(context, null, "zalvitec.db");
	}

	/**
	 * Returns null while a non-cancelled task is running, so callers must check for null. A
	 * pending task is returned as it is, and a finished task or a cancelled running one is
	 * replaced with a new task.
	 */
	public static FolderSyncTask getInstance(final Context ctx) {
		if (instance != null && instance.getStatus() == AsyncTask.Status.RUNNING) {
			if (!instance.isCancelled()) {
				return null;
			} else {
				instance = new FolderSyncTask(ctx);
			}
		}
		if (instance != null && instance.getStatus() == AsyncTask.Status.PENDING) {
			return instance;
		}
		if (instance != null && instance.getStatus() == AsyncTask.Status.FINISHED) {
			instance = new FolderSyncTask(ctx);
		}
		if (instance == null) {
			instance = new FolderSyncTask(ctx);
		}
		return instance;
	}

	/**
	 * Parse folder json object to folder object
	 */
	private List parseFolders(JSONArray folderArray) {
		List result = null;
		if (folderArray != null && folderArray != null) {

			try {
				result = new ArrayList();
				for (int i = 0; i < folderArray.length(); i++) {
					JSONObject obj = folderArray.getJSONObject(i);
					// Each root is parsed at level 0 with no parent, so its own FolderInfo is
					// added first.
					List childs = parseFolderTree(obj, 0, null);
					if (childs != null) {
						result.addAll(childs);
					}
				}
			} catch (JSONException e) {
				Log.e("", "", e);
				// One malformed root makes the whole result null rather than partial.
				result = null;
			}
		}
		return result;
	}

	private List parseFolderTree(JSONObject folderObject, int curLevel,
			FolderInfo parent) {
		List result = null;
		if (folderObject != null) {
			result = new ArrayList();
			try {
				// A folder of type 10 or above is skipped along with its whole subtree, and an
				// empty list is returned for it.
				if (folderObject.getInt("typeFolder") >= 10) {
					return result;
				}
				if (parent == null) {
					parent = buildFolder(folderObject, curLevel, parent);
					result.add(parent);
				}
				// if there is child, loop over child to build to subtree
				JSONArray mFolders = folderObject.getJSONArray("childs");
				List subFolder = null;
				// Deeper levels are gathered here and appended only after all direct children. For
				// example, root A with children B and C, where B has D, yields A, B, C, D.
				List total = new ArrayList();
				if (mFolders != null && mFolders.length() > 0) {
					for (int j = 0; j < mFolders.length(); j++) {
						JSONObject mChildObject = (JSONObject) mFolders.get(j);
						FolderInfo itemChild = buildFolder(mChildObject,
								curLevel + 1, parent);
						// Children of type 10 or above come back null from buildFolder and are
						// skipped with their subtrees.
						if (itemChild == null) {
							continue;
						}
						// Levels come out as root 0, children 1, grandchildren 2, because the
						// level passed down is the child's own level.
						subFolder = parseFolderTree(mChildObject,
								itemChild.getLevel(), itemChild);
						// buildFolder read the children count before this add, so the kept
						// siblings get positions 0, 1, 2 in order.
						parent.getChildren().add(itemChild);
						result.add(itemChild);
						total.addAll(subFolder);
					}
					result.addAll(total);
				}
			} catch (Exception e) {
				Log.e("", "", e);
				result = null;
			}
		}
		return result;
	}

	/**
	 * Remove local folders that are not in the parsed folder list
	 */
	private void removeStaleFolders(List parsedFolders) {
		List localFolders = folderDb.getFolders(account);
		for (FolderInfo folder : (List<FolderInfo>) localFolders) {
			// Folders are matched by path only, so a local folder with a null path is always
			// deleted.
			if (!containsFolder(folder, parsedFolders)) {
				folderDb.deleteFolder(folder, account);
			}
		}
	}

	private boolean containsFolder(FolderInfo folder, List folders) {
		boolean result = false;
		for (FolderInfo remoteFolder : (List<FolderInfo>) folders) {
			if (folder.getPath() != null
					&& folder.getPath().equals(remoteFolder.getPath())) {
				result = true;
				break;
			}
		}
		return result;
	}

	private FolderInfo buildFolder(JSONObject mFolder, int level,
			FolderInfo parent) {
		if (mFolder == null) {
			return null;
		}

		FolderInfo result = null;
		try {
			int typeFolder = mFolder.getInt("typeFolder");
			if (typeFolder >= 10) {
				return result;
			}
			result = new FolderInfo();
			// A missing id, fullName, totalMessage or numUnread key is logged, and the partly
			// filled FolderInfo is still returned.
			result.setFolderId(mFolder.getLong("id"));
			result.setPath(mFolder.getString("fullName"));
			result.setType(typeFolder);
			result.setTotal(mFolder.getInt("totalMessage"));
			result.setNumUnread(mFolder.getInt("numUnread"));
			result.setLevel(level);
			if (parent != null) {
				// The parent is linked by the server folder id, not by the local row id that
				// saveFolderIds assigns later.
				result.setParentId(parent.getFolderId());
				result.setPosition(parent.getChildren().size());
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}

		return result;
	}

	/**
	 * Saving folders, return folders were saved to db
	 */
	private List saveFolderIds(List parsedFolders) {
		List result = new ArrayList();
		// Returns null rather than an empty list when there is nothing to save.
		if (parsedFolders == null || parsedFolders.size() == 0) {
			return null;
		}
		for (int i = 0, count = parsedFolders.size(); i < count; i++) {
			FolderInfo folder = (FolderInfo) parsedFolders.get(i);
			Long id = folderDb.saveFolder(folder, account);
			// Folders for which the store returns no id are left out of the returned list.
			if (id != null) {
				folder.setId(id);
				result.add(folder);
			}
		}
		return result;
	}

	public String syncInBackground(String... params) {
		try {
			Thread.currentThread().setName(
					"SYNCHRONIZE MAILBOX from remote task");
			// The current activity's folder navigator becomes the listener only when that activity
			// is exactly MailManagerActivity; otherwise the earlier listener stays in place.
			Activity app = ((DubuApplication) context).getCurrentActivity();
			if (app != null
					&& app.getClass().getName()
							.equalsIgnoreCase(MailManagerActivity.class.getName())) {
				listener = ((MailManagerActivity) app)
						.getFolderNavigator();
			}
			fetchFolders();
		} catch (Exception e) {
			Log.e("Dubu Mail Box", e.getMessage(), e);
		}
		// Always returns null, so onPostExecute passes null to onResult.
		return null;
	}

	public void fetchFolders() {
		String url = AppConfig.baseUrl + "mobileMailBox.html?";
		// With no network, the method returns before any request and leaves local folders
		// untouched.
		if (!NetworkUtils.isNetworkConnected(context)) {
			return;
		}
		String json = (String) requestClient.requestJson(url,
				account, String.class);
		if (json == null) {
			return;
		}
		try {
			if (json != "") {
				JSONObject jResult = new JSONObject(json);
				int result = jResult.getInt("result");
				// Any result code other than 0 leaves the local folders unchanged.
				if (result == 0) {
					JSONArray folders = jResult
							.getJSONArray("folders");

					List parsedFolders = parseFolders(folders);
					// Local folders whose path no longer appears on the server are removed before
					// the new list is saved.
					removeStaleFolders(parsedFolders);
					saveFolderIds(parsedFolders);
					if (listener != null) {
						// The listener receives the whole parsed list, including folders that
						// failed to save, with false as the second argument.
						listener.addOrUpdateOrDelete(parsedFolders, false);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("", "", e);
		} catch (Exception e) {
			Log.e("Dubu Mail Box", e.getMessage(), e);
		}

	}

	protected void onResult(String result) {
	}

	public void setAccount(AccountInfo accountInfo) {
		this.account = accountInfo;
	}

	/**
	 * Lets MailSyncThread share its own folder store in place of the one built by the constructor.
	 */
	public void setFolderDb(FolderService folderDb) {
		this.folderDb = folderDb;
	}

	@Override
	public Object doInBackground(Object... params) {
		// The cast requires the task to have been executed with String arguments.
		return syncInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((String) result);
	}

}
