/*
 * Sends a composed message through the shared MailTransport, or stores it locally as a MessageInfo
 * in the current account's draft or outgoing folder. The stores are created lazily on the first
 * save from the context, user and database name kept by DatabaseHelperBase. saveMessage requires
 * that context to be an Activity belonging to the DubuApplication.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Activity;
import android.content.Context;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeResultInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.service.api.mail.ComposeMailApi;
import com.zalvitec.mobile.service.impl.DatabaseHelperBase;
import com.zalvitec.mobile.transport.MailTransport;

public class MailComposeServiceImpl extends DatabaseHelperBase implements
		ComposeMailApi {

	private MailListService messageStore;
	private FolderService folderStore;
	private MailTransport composer;

	public MailComposeServiceImpl(Context context, String userName,
			String databaseName) {
		super(context, userName, databaseName);
	}

	private void initStores() {
		if (messageStore == null) {
			messageStore = new MailListService(context, userName, databaseName);
		}
		if (folderStore == null) {
			folderStore = new FolderService(context, userName, databaseName);
		}
	}

	/**
	 * Copy compose fields to message for save to local storage
	 */
	private void copyComposeFields(ComposeMessageInfo source, MessageInfo desc) {
		desc.setSenderStr(source.getUserName());
		desc.setToList(source.getToAddress());
		desc.setCcList(source.getCcAddress());
		desc.setBccList(source.getBccAddress());
		desc.setSubject(source.getSubject());
		desc.setTextContent(source.getPlainText());
		desc.setHtmlContent(source.getContentMessage());
		// The stored date is the local save time in epoch milliseconds.
		desc.setDate(System.currentTimeMillis());
		desc.setStar(0);
	}

	@Override
	public ComposeResultInfo compose(ComposeMessageInfo compose) {
		if (composer == null) {
			// The transport is fetched on the first compose and reused afterwards.
			composer = MailTransport.getInstance();
		}
		return composer.composeMessage(compose);
	}

	@Override
	public void saveMessage(ComposeMessageInfo compose) {
		initStores();
		// This cast fails if the service was built with a context that is not an Activity.
		Activity composeActivity = (Activity) context;
		DubuApplication application = (DubuApplication) composeActivity
				.getApplication();
		// With no account set on the application, nothing is saved and no error is raised.
		if (application.getAccountInfo() != null) {
			MessageInfo message = new MessageInfo();
			message.setMesId("-1");
			// Any non-null draft button value marks the save as a draft. The account must already
			// have a local folder of the chosen type, because getId is called on the lookup result
			// directly.
			boolean isDraft = compose.getBtnSaveDraft() != null;
			// folder type 2 holds drafts, 3 holds outgoing messages
			message.setFolderId(folderStore.getFolderByType(
					isDraft ? 2 : 3,
					application.getAccountInfo()).getId());
			copyComposeFields(compose, message);
			if (!isDraft) {
				// Only outgoing messages get status 5; drafts keep whatever status MessageInfo
				// starts with.
				message.setStatus(5);
			}
			
			messageStore.insertMessage(message);
		}
	}
}
