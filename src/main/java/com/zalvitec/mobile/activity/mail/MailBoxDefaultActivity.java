/*
 * Shows the mail folder list through MailBoxListController so the user can choose a default
 * folder, and returns the choice to the caller. A folder passed in the "folder" extra is marked as
 * the current target by its id, and returnDefaultFolder sends the chosen folder back under
 * "default_folder" with RESULT_OK.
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

public class MailBoxDefaultActivity extends BaseActivity{
	private FolderService mailBoxService;
	MailBoxListController mailBoxController;
	private FolderInfo selectedFolder = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mail_box_default);
			//1. Setup service
			mailBoxService = new FolderService(this, currentJid, dbName);
			
			mailBoxController = new MailBoxListController(this);
			// The controller needs the folder service before onCreate and the list load run.
			mailBoxController.setFolderService(mailBoxService);
			mailBoxController.onCreate();
			//2. Load folder list			
			mailBoxController.loadFolderDefaultList();
			selectedFolder = (FolderInfo) getIntent().getSerializableExtra("folder");
			// With no "folder" extra nothing is preselected; the target is set by id after the
			// list has loaded.
			if(selectedFolder != null)
				mailBoxController.setTargetId(selectedFolder.getId().longValue());
		} catch(Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("onCreate", ex);
		}
	}

	/** Hands the tapped folder back to the settings screen as the new default folder. */
	public void returnDefaultFolder(FolderInfo folder) {
		Intent it = new Intent();
		it.putExtra("default_folder", folder);
		// The caller reads the chosen folder from the "default_folder" extra of this result.
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_box_move_to, menu);
		return true;
	}
}
