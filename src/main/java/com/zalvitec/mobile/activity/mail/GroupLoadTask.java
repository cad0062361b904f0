/*
 * Async task whose background step only posts a GroupContactsRunnable to the host activity's UI
 * thread. That runnable then reads the groups, tabIndex and controller from this task to fill in
 * each group's contacts.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;

import java.util.List;

class GroupLoadTask extends CompatAsyncTask {

	final MailBoxListController controller;
    List<GroupInfo> groups;
    int tabIndex = 0;

    public GroupLoadTask(MailBoxListController controller, int tabInt, List<GroupInfo> groups) {
    	this.controller = controller;
        this.tabIndex = tabInt;
        this.groups = groups;
    }

    @Override
	protected Object doInBackground(Object... groups) {
    	controller.activity.runOnUiThread(new GroupContactsRunnable(this));
        return null;
    }

}
