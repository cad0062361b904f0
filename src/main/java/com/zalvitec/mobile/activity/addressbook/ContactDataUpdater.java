/*
 * Merges a batch of loaded contacts into one group's rows in the tab's contact adapter. It finds
 * the group row, expands it, then walks the contacts: a contact already in the adapter is shown
 * again and takes the new star value, and any other contact is added to the group and inserted as
 * a row below it. The "more" rows are then settled by comparing the group's contact count with
 * getNumberChildrenDirective, and the list is refreshed. A group not found in the adapter leaves
 * everything unchanged.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.util.Log;

import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.exception.MailException;

import java.util.List;

class ContactDataUpdater implements Runnable {
    final ABTabView tabView;
    
    private final GroupInfo group;
    private final List contacts;
    private final boolean scrollToTop;

    ContactDataUpdater(final ABTabView tabView, final GroupInfo group, final List contacts, final boolean scrollToTop) {
        this.tabView = tabView;
        this.group = group;
        this.contacts = contacts;
        this.scrollToTop = scrollToTop;
    }

    public void run() {
        try {
            // add or update contact data to list view and list data
            int groupIndex = tabView.contactAdapter.indexOfInfo((BaseInfo) group);

            if (groupIndex >= 0) {
                // Insertion starts at the group row, or at the adapter's remove position when that
                // is set and lies below the group; e.g. group at 3 and remove position 7 puts the
                // first contact at 8.
                int nodeIndex = groupIndex;

                if (tabView.contactAdapter.getRemovePosition() != null && groupIndex < tabView.contactAdapter.getRemovePosition()) {
                    nodeIndex = tabView.contactAdapter.getRemovePosition();
                }

                GroupInfo groupInfo = (GroupInfo) tabView.contactAdapter.findInfo((BaseInfo) group);
                groupInfo.setExpand(true);

                for (Object object : contacts) {
                    ContactInfo contactInfo = (ContactInfo) object;
                    contactInfo.setShow(true);

                    BaseInfo existingContact = tabView.contactAdapter.findInfo(contactInfo);

                    // The index advances once per contact, existing ones included, but stops at
                    // items.size(), so insertInfo never gets an index past the end; e.g. group at
                    // 3 with three new contacts inserts them at 4, 5 and 6.
                    if (nodeIndex < tabView.contactAdapter.items.size()) {
                        nodeIndex++;
                    }

                    if (existingContact != null) {
                        existingContact.setShow(true);
                        ((ContactInfo) existingContact).setStar(contactInfo.getStar());
                    } else {
                        // Keeps the group's own list free of duplicates even if the contact was
                        // already there without a row.
                        if (!groupInfo.getContactList().contains(contactInfo)) {
                            groupInfo.addContact(contactInfo);
                        }

                        tabView.contactAdapter.insertInfo(nodeIndex, contactInfo);
                    }
                }
                
                if (scrollToTop) {
                    tabView.contactListView.setSelection(0);
                }

                // While the group holds fewer contacts than getNumberChildrenDirective, only the
                // group is refreshed (the clicked "more" row gives way to one after the new last
                // contact). Once the counts match, the clicked "more" row is removed, as is a
                // "more" button row right after the last contact.
                if(groupInfo.getContactList().size() < groupInfo.getNumberChildrenDirective()) {
                    tabView.contactAdapter.updateGroup(groupInfo, true);
                }
                else if (groupInfo.getContactList().size() == groupInfo.getNumberChildrenDirective()) {
                    tabView.contactAdapter.removeMarkedItem();
                    tabView.contactAdapter.notifyDataSetChanged();
                    
                    // After the loop nodeIndex is the last row handled, so nodeIndex+1 is the row
                    // just below the last contact.
                    if(tabView.contactAdapter.getInfoAt(nodeIndex+1) != null && tabView.contactAdapter.getInfoAt(nodeIndex+1).isButtonMore())
                        tabView.contactAdapter.items.remove(nodeIndex+1);
                }
                
                tabView.contactAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("Acme Contact", "", e);
            throw new MailException("addOrUpdateContactData", e);
        }
    }
}
