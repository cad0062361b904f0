package com.zalvitec.mobile.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.mail.adapter.MailListAdapter;

import java.util.List;

/**
 * Passes refreshed messages on to the list adapter given to setListView.
 */
public class MailCallback {

	private MailListAdapter listView = null;
	
	public MailCallback() {
		
	}

	public void setListView(MailListAdapter view) {
		this.listView = view;
	}
	
	/**
	 * The code argument is ignored. setListView must be called first, or this throws
	 * NullPointerException.
	 */
	public void refreshList(String code, List<MessageInfo> mails) {
		//delegate to listview to refresh
		listView.addMessagesOnUi(mails, true, true);
	}
}
