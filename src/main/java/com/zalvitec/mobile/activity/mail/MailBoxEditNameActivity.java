/*
 * Collects a folder name from the user, either to create a subfolder or to rename an existing
 * folder, depending on the "action" extra ("add" or "rename"). onCreate reads the "folder" and
 * "action" extras and then calls initViews, which routes key events from the text field and clicks
 * on the save button and back layout to one MailBoxEditNameListener. saveName builds a
 * MailBoxParamInfo from the logged-in account and starts a FolderOperationTask. returnResult takes
 * the outcome and sends a FolderInfo back under "result" with RESULT_OK. action is compared in
 * initViews, saveName and returnResult, so it must be set before any of them runs.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailBoxParamInfo;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.mail.action.FolderOperationTask;
import com.zalvitec.mobile.mail.action.MailBoxEditNameListener;
import com.zalvitec.mobile.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class MailBoxEditNameActivity extends BaseActivity {

	EditText nameEdit;
	TextView titleView;
	private FolderInfo folderInfo;
	private String action;
	private MailBoxEditNameListener keyAndClickListener;

	/**
	 * On success for "add", a null folderId counts as failure: the toast is shown and the method
	 * returns without setting a result or finishing, so the screen stays open. For rename, only
	 * the path is returned and no id is set. Any exception is logged and rethrown as
	 * MailException.
	 */
	public void returnResult(boolean isSuccess, Long folderId, String path) {
		try {
			if (isSuccess) {
				Intent it = new Intent(this, MailBoxEditActivity.class);
				FolderInfo folderInfo = new FolderInfo();
				if (action.equals("add")) {
					if (folderId == null) {
						ToastUtils.showToast(this, getString(R.string.msg_alert_operator_failed));
						return;
					} else {
						folderInfo.setFolderId(folderId);
						folderInfo.setPath(path);
						it.putExtra("result", folderInfo);
						setResult(RESULT_OK, it);
					}
				} else {
					folderInfo.setPath(path);
					it.putExtra("result", folderInfo);
					setResult(RESULT_OK, it);
				}
				finish();
			} else {
				ToastUtils.showToast(this,
						getString(R.string.msg_alert_operator_failed));
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "",
					ex);
			throw new MailException(
					"onComplete", ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mail_box_edit_name);
			
			Intent it = getIntent();
			folderInfo = (FolderInfo) it.getSerializableExtra("folder");
			action = it.getStringExtra("action");
			
			initViews();
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "",
					ex);
			throw new MailException(
					"onCreate", ex);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_box_edit, menu);
		return true;
	}

	public void postToUiThread() {
		// runOnUiThread runs EditNameCounterRunnable on the main thread, so this method may be
		// called from any thread.
		runOnUiThread(new EditNameCounterRunnable(this));
	}

	public void saveName() {
		try {
			// The request is sent only when the name is not blank and isNetworkConnected() returns true.
			// Each other case shows its own toast.
			String newName = nameEdit.getText().toString();
			if (StringUtils.isBlank(newName)) { // Blank name not allowed.
				ToastUtils.showToast(this,
						getString(R.string.msg_alert_blank_name_not_allowed));
			} else if (!isNetworkConnected()) { // No connection.
				ToastUtils.showToast(this,
						getString(R.string.msg_alert_no_connection));
			} else {
				DubuApplication dubuApp = (DubuApplication) getApplication();
				if (dubuApp != null) {
					MailBoxParamInfo param = new MailBoxParamInfo();
					param.setAccountId(dubuApp.getAccountInfo().getAccountId());
					param.setDomainId(dubuApp.getAccountInfo().getDomainId());
					param.setSessionId(dubuApp.getAccountInfo().getSessionId());
					param.setUserName(dubuApp.getAccountInfo().getUserName());
					param.setAction(action);
					param.setNewNameFolder(newName);
					// For "add", the chosen folder becomes the parent of the new one. For a
					// rename, the folder keeps its own parent, and the node is named "m_i_" plus
					// its id, so folder id 42 gives "m_i_42".
					if (action.equals("add")) {
						param.setParentId(folderInfo.getFolderId());
					} else {
						param.setParentId(folderInfo.getParentId());
						param.setRenameNodeId("m_i_" + folderInfo.getFolderId());
					}
					FolderOperationTask task = new FolderOperationTask(this, folderInfo, param);
					// The task gets all its input through its constructor, so it is started with
					// an empty argument array.
					task.executeCompat(new String[0]);
				}
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "",
					ex);
			throw new MailException(
					"onSaveButton", ex);
		}
	}

	public void initViews() {
		keyAndClickListener = new MailBoxEditNameListener(this);
		titleView = (TextView) findViewById(R.id.mail_box_edit_name_title);
		// The title shows a character count. It starts at "0", and for a rename it is set to the
		// current name's length, so a 7-character name shows 7.
		titleView.setText(String.format(getString(R.string.mail_box_edit_name_title), "0"));
		nameEdit = (EditText) findViewById(R.id.mail_box_edit_name_edit);
		nameEdit.setOnKeyListener(keyAndClickListener);
		if (action.equals("rename")) {
			nameEdit.setText(folderInfo.getName());
			// Selecting all the text means the first keystroke replaces the old name instead of
			// appending to it.
			nameEdit.selectAll();
			titleView.setText(String.format(getString(R.string.mail_box_edit_name_title), String.valueOf(folderInfo.getName().length())));
		}
		Button saveBtn = (Button) findViewById(R.id.mail_box_edit_name_save_btn);
		saveBtn.setOnClickListener(keyAndClickListener);
        LinearLayout back = (LinearLayout) findViewById(R.id.mail_box_edit_name_prev_btn);
        back.setOnClickListener(keyAndClickListener);
	}

}
