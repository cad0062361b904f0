/*
 * Lets the user add, rename, delete or empty mail folders on the list shown by
 * MailBoxListController. Add and rename open MailBoxEditNameActivity with request codes 1 and 2,
 * and onActivityResult saves the returned folder through FolderService. Delete and empty go
 * through a confirmation dialog: confirmOperation stores the mode and folders, performOperation
 * sends the server request with FolderOperationTask, and onOperationResult applies the change
 * locally. Every successful local change sets the shared FolderManager's updated flag.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailBoxDeleteParamInfo;
import com.zalvitec.mobile.bizbean.mail.MailBoxParamInfo;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.action.FolderOperationTask;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MailBoxEditActivity extends BaseActivity {
	private FolderService mailBoxService;
	private MailBoxListController mailBoxController;
	private AccountInfo currentAccount;
	/**
	 * Folder picked in startAddFolder or startRenameFolder; onActivityResult uses it as the parent
	 * of a new folder or as the folder being renamed.
	 */
	private FolderInfo currentFolder;
	/**
	 * Set by confirmOperation and read later by performOperation and onOperationResult, so a
	 * confirmation must come first.
	 */
	private List selectedFolders;
	private CustomAlertDialog progressDialog;
	
	/**
	 * Shared FolderManager instance whose updated flag marks folder changes made here; it stays
	 * null when the application object is unavailable.
	 */
	private FolderManager syncFlagHolder;
	
	/*Operation mode for the folder with value as follow.
	 * 1: delete
	 * other: empty
	 * */
	private int operationMode = 1;
		
	/**Start add folder*/
	public void startAddFolder(FolderInfo folder) {
		currentFolder = folder;
		Intent intent = new Intent(this, MailBoxEditNameActivity.class);
		intent.putExtra("folder", folder);
		intent.putExtra("action", "add");
		// Request code 1 tells onActivityResult to treat the returned folder as a new child of
		// currentFolder.
		startActivityForResult(intent, 1);
	}
	
	/**Start rename folder*/
	public void startRenameFolder(FolderInfo folder) {
		currentFolder = folder;
		Intent intent = new Intent(this, MailBoxEditNameActivity.class);
		intent.putExtra("folder", folder);
		intent.putExtra("action", "rename");
		startActivityForResult(intent, 2);
	}
	
	/**Ask to confirm deleting (mode 1) or emptying the folders; confirming runs performOperation*/
	public void confirmOperation(int mode, List folders) {
		operationMode = mode;
		selectedFolders = folders;
		// The same dialog serves both modes; only its title and text change with the mode.
		progressDialog.showTitle(getString(mode == 1 ? R.string.label_delete_folder : R.string.label_empty_folder));
		progressDialog.setContent(getString(mode == 1 ? R.string.dialog_delete_folder_confirm : R.string.dialog_empty_folder_confirm));
		progressDialog.show();
	}
	
	/**Process when finish operation */
	public void onOperationResult(boolean result) {
		progressDialog.dismiss();
		
		// A failed server call only shows a toast and leaves the local folders untouched.
		if (result) {
			if (operationMode == 1) {
				if (mailBoxService.deleteFromTrash(selectedFolders, currentAccount)) {
					// Only the delete mode tells the controller to refresh its list.
					mailBoxController.onFolderListChanged(selectedFolders);
					syncFlagHolder.updated = true;
				}
			} else {
				if (mailBoxService.moveToTrash(selectedFolders, currentAccount)) {					
					syncFlagHolder.updated = true;
				}
			}
		} else {
			ToastUtils.showToast(this, "Operation failed");
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try
		{
			if (resultCode == RESULT_OK) {
				FolderInfo resultFolder = (FolderInfo) data.getSerializableExtra("result");
				List resultList = new ArrayList();
				
				// Add folder
				if (requestCode == 1) {
					// The new folder gets type 6 and a level one deeper than its parent, except
					// under a type 9 parent where it starts at level 0; e.g. a parent at level 2
					// gives level 3.
					resultFolder.setParentId(currentFolder.getFolderId());
					resultFolder.setType(6);
					if (currentFolder.getType() == 9) {
						resultFolder.setLevel(0);
					} else {
						resultFolder.setLevel(currentFolder.getLevel() + 1);	
					}
					
					/**Save the new folder*/
					if (mailBoxService.addFolder(resultFolder, currentAccount)) {
						resultList.add(resultFolder);						
						mailBoxController.onContactsChanged(resultList);
						syncFlagHolder.updated = true;
					}
				} else if (requestCode == 2) {
					//Take the path from the edited folder
					currentFolder.setPath(resultFolder.getPath());
					if (mailBoxService.renameFolder(currentFolder)) {
						resultList.add(currentFolder);	
						mailBoxController.onContactsChanged(resultList);
						syncFlagHolder.updated = true;
					}					
				}	
			}
		} catch(Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("onActivityResult", ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_mail_box_edit);
			
			// 0 Get account in cache
			DubuApplication app = ((DubuApplication) getApplication());
			
			if (app != null) {
				currentAccount = app.getAccountInfo();
				syncFlagHolder = FolderManager.getInstance(app);
			}
			
			//1. Setup service
			mailBoxService = new FolderService(this, currentJid, dbName);
			
			// The service is attached before the controller's onCreate and list load, which use
			// it.
			mailBoxController = new MailBoxListController(this);
			mailBoxController.setFolderService(mailBoxService);
			mailBoxController.onCreate();
			
			//2. Load folder list
			mailBoxController.loadFolderListForEdit();
			
			MailBoxEditListener listener = new MailBoxEditListener(this);
			// The listener handles the dialog's buttons, which is how a confirmation reaches
			// performOperation.
			progressDialog = new CustomAlertDialog(this, listener);
		} catch(Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("onCreate", ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_box_edit, menu);
		
		return true;
	}
	
	/**Perform operation for deleting folders or emptying folders*/
	public void performOperation() {
		try
		{
			if (operationMode == 1) {
				/**Start sending request to delete folder*/
				MailBoxDeleteParamInfo paramInfo = new MailBoxDeleteParamInfo();
				
				// Parameters for moving to trash
				paramInfo.setAccountId(currentAccount.getAccountId());
				paramInfo.setDomainId(currentAccount.getDomainId());
				paramInfo.setSessionId(currentAccount.getSessionId());
				paramInfo.setUserName(currentAccount.getUserName());
				// The trash folder is looked up by type 4; when none is found, the trash id is
				// left unset.
				FolderInfo trash = mailBoxController.getFolderService().getFolderByType(Integer.valueOf(4), currentAccount);				
				if (trash != null) {
					paramInfo.setIdTrash(trash.getFolderId());
				}
				
				String nameList = "";
				String idFolderList = "";
				String isTrashList = "";
				
				// Builds parallel comma-separated strings; e.g. folders "A" (id 5) and "B" (id 7)
				// give "A,B", "checkbox_5,checkbox_7" and "false,false".
				for (int i = 0; i < selectedFolders.size(); i++) {
					if (i == 0) {
						nameList += ((FolderInfo) selectedFolders.get(i)).getName();
						idFolderList += "checkbox_" + ((FolderInfo) selectedFolders.get(i)).getFolderId();
						isTrashList += "false";
					} else {
						nameList += "," + ((FolderInfo) selectedFolders.get(i)).getName();
						idFolderList += ",checkbox_" + ((FolderInfo) selectedFolders.get(i)).getFolderId();
						isTrashList += ",false";
					}				
				}
				
				paramInfo.setAction("delete");
				paramInfo.setIdFolderList(idFolderList);
				paramInfo.setIsTrashList(isTrashList);							
				paramInfo.setNameList(nameList);
				
				FolderOperationTask folderTask = new FolderOperationTask(this, null, paramInfo);
				
				folderTask.executeCompat(new String[0]);
			} else {
				MailBoxParamInfo paramInfo = new MailBoxParamInfo();
				// Setup parameters				
				paramInfo.setAccountId(currentAccount.getAccountId());
				paramInfo.setDomainId(currentAccount.getDomainId());
				paramInfo.setSessionId(currentAccount.getSessionId());
				paramInfo.setUserName(currentAccount.getUserName());
				List nameList = new ArrayList();
				List idList = new ArrayList();
				List typeFolders = new ArrayList();
				// The empty request sends lists rather than joined strings, using each folder's
				// path, id text and type text.
				for(int i=0; i< selectedFolders.size(); i++) {
					nameList.add(((FolderInfo)selectedFolders.get(i)).getPath());
					idList.add(((FolderInfo)selectedFolders.get(i)).getFolderId().toString());
					typeFolders.add(String.valueOf(((FolderInfo)selectedFolders.get(i)).getType()));
				}		
				paramInfo.setAction("emptyfolder");
				paramInfo.setNameList(nameList);
				paramInfo.setIdList(idList);
				paramInfo.setTypeFolders(typeFolders);
				FolderOperationTask folderTask = new FolderOperationTask(this, null, paramInfo);
				// The task runs asynchronously; the result comes back through onOperationResult.
				folderTask.executeCompat(new String[0]);
			}
		} catch(Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("onDialogOkButton", ex);
		}
	}
}
