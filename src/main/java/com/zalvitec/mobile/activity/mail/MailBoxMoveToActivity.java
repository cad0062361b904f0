/*
 * Lets the user pick a destination folder and hands it back to the calling screen. onCreate builds
 * a FolderService from the inherited currentJid and dbName, gives it to a MailBoxListController
 * and loads the folder list. chooseFolder only records the latest selection. Nothing is returned
 * until returnChosenFolder runs.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.utils.ToastUtils;

public class MailBoxMoveToActivity extends BaseActivity {
	private FolderInfo chosenFolder = null; // no selection.
	private FolderService mailService;
	MailBoxListController folderController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mail_box_move_to);

			mailService = new FolderService(this, currentJid, dbName);
			folderController = new MailBoxListController(this);
			folderController.setFolderService(mailService);
			folderController.onCreate();
			folderController.loadMailBox();
		} catch (Exception ex) {
			Log.e("Dubu Mail Box", "",
					ex);
			throw new MailException(
					"onCreate", ex);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_box_move_to, menu);
		return true;
	}

	public void chooseFolder(FolderInfo folder) {
		chosenFolder = folder;
	}

	public void returnChosenFolder() {
		Intent it = new Intent(this, MailManagerActivity.class);
		// With no selection the result is set to RESULT_CANCELED and a toast is shown, but the
		// activity is not finished, so the user can still choose a folder.
		if (chosenFolder == null) {
			setResult(RESULT_CANCELED, it);
			ToastUtils.showToast(this, "No folder is chosen.");
		} else {
			// MailManagerActivity.onActivityResult reads the folder back under the "folderCheck"
			// key.
			it.putExtra("folderCheck", chosenFolder);
			setResult(RESULT_OK, it);
			finish();
		}
	}
}
