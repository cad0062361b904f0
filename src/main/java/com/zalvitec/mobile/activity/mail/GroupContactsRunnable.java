package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

import java.util.List;

class GroupContactsRunnable implements Runnable {

	final GroupLoadTask task;
	
	GroupContactsRunnable(final GroupLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
	    // Inserts each group's contacts right after its row and refreshes the adapter after every
	    // group. A group missing from the adapter is skipped.
	    for (GroupInfo group: task.groups) {
	        List<ContactInfo> contacts = task.controller.contactService.loadContacts(group);
	
	        if (contacts != null) { // Insert contacts after group
	            group.getContactList().clear();
	            group.getContactList().addAll(contacts);
	            
	            int index = task.controller.adapters[task.tabIndex <= 2 ? task.tabIndex : 2].indexOfInfo(group);
	            if (index == -1) {continue;}
	            
	            task.controller.adapters[task.tabIndex <= 2 ? task.tabIndex : 2].items.addAll(index+1, contacts);
	        }
	        task.controller.restoreExpandState(group);
	        task.controller.adapters[task.tabIndex <= 2 ? task.tabIndex : 2].notifyDataSetChanged();
		}
	}

}
