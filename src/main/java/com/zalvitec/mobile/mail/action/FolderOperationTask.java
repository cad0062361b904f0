/*
 * Sends one folder action (add, rename, delete or emptyfolder, taken from params.getAction())
 * through MailTransport in the background. It then reports the reply's JSON "success" flag to the
 * screen that started it. The action decides which activity callback runs, and add and rename also
 * compute the folder's resulting dotted path.
 */
package com.zalvitec.mobile.mail.action;

import android.app.Activity;

import com.zalvitec.mobile.activity.mail.MailBoxEditActivity;
import com.zalvitec.mobile.activity.mail.MailBoxEditNameActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.mail.BaseParamInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailBoxParamInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add/Rename/Delete a email folder
 * 
 */
public class FolderOperationTask extends CompatAsyncTask {
	/**
	 * Shared by the request and by handleResult, which reads its action and, for add and rename,
	 * casts it to MailBoxParamInfo to get the new name.
	 */
	private BaseParamInfo params;
	private MailTransport apiClient;
	private Activity activity;
	/**
	 * The folder being operated on; its dotted path is the base for the path reported after add or
	 * rename.
	 */
	private FolderInfo folder;

	public FolderOperationTask(Activity activity, FolderInfo folder,
			BaseParamInfo params) {
		this.apiClient = MailTransport.getInstance();
		this.activity = activity;
		this.params = params;
		this.folder = folder;
	}

	protected String executeRequest(String... arg) {
		return apiClient.fetchMailboxes(params);
	}

	/**
	 * A blank result is ignored, so the activity gets no callback then; a malformed reply is
	 * reported to the activity as a failure. The action decides which activity type is cast to.
	 */
	protected void handleResult(String result) {
		boolean success;
		Long id;
		String path = null;
		try {
			if (StringUtils.isBlank(result))
				return;
			JSONObject jsonResult = new JSONObject(result);
			success = jsonResult.getBoolean("success");
			if (params.getAction().equals("add")) {
				// Return to edit folder mail box
				id = (success) ? jsonResult.getLong("newId") : null;
				// New folders go under the current one: path "INBOX.Work" with new name "Old"
				// gives "INBOX.Work.Old". The id is read only on success, since a failed reply
				// need not contain newId.
				path = folder.getPath() + "." + ((MailBoxParamInfo) params).getNewNameFolder();
				((MailBoxEditNameActivity) activity).returnResult(success, id,
						path);
			} else if (params.getAction().equals("rename")) {
				// Return to edit folder mail box
				id = null;
				// Keeps the prefix up to and including the last dot and replaces the last segment:
				// "INBOX.Work" renamed to "Jobs" gives "INBOX.Jobs". With no dot, lastIndexOf is
				// -1, so the prefix is empty and the result is just "Jobs".
				path = folder.getPath().subSequence(0,
						folder.getPath().lastIndexOf(".") + 1)
						+ ((MailBoxParamInfo) params).getNewNameFolder();
				((MailBoxEditNameActivity) activity).returnResult(success, id,
						path);
			} else if (params.getAction().equals("delete")) {
				// Return to edit folder mail box
				((MailBoxEditActivity) activity).onOperationResult(success);
			} else if (params.getAction().equals("emptyfolder")) {
				// Emptying a folder can be started from two screens, so the instance is checked
				// before casting.
				if(activity instanceof MailBoxEditActivity)
					((MailBoxEditActivity) activity).onOperationResult(success);
				else if(activity instanceof MailManagerActivity)
					((MailManagerActivity) activity).getFolderNavigator().onComplete(success);
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or one that lacks a key this action reads, ends up here.
			notifyFailure();
		} catch (Exception e) {

		}
	}

	/**
	 * Mirrors handleResult's dispatch with success false and a null id and path, but checks each
	 * activity type before casting, so a mismatched activity gets no call.
	 */
	private void notifyFailure() {
		String action = params.getAction();
		if ("add".equals(action) || "rename".equals(action)) {
			if (activity instanceof MailBoxEditNameActivity)
				((MailBoxEditNameActivity) activity).returnResult(false, null, null);
		} else if ("delete".equals(action) || "emptyfolder".equals(action)) {
			if (activity instanceof MailBoxEditActivity)
				((MailBoxEditActivity) activity).onOperationResult(false);
			else if ("emptyfolder".equals(action) && activity instanceof MailManagerActivity)
				((MailManagerActivity) activity).getFolderNavigator().onComplete(false);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The varargs array is cast to String[], so execute must be called with a String array.
		return executeRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}
}
