/*
 * Receives clicks, checkbox changes, list item and child clicks, text edits and pull-to-refresh
 * events from the mailbox and contact screens and forwards them to a MailBoxListController. The
 * controller supplies the host activity and the search field, and it carries out every action
 * except refresh, which posts a delayed task instead. Item clicks branch first on which activity
 * hosts the controller: MailManagerActivity and MessengerManagerActivity handle contact and group
 * rows on the slide contact list, and any other host handles folder rows. Contact taps close the
 * slide menu and then open messaging with the contact's email.
 */
package com.zalvitec.mobile.mail.action;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.zalvitec.mobile.activity.mail.FolderListAdapter;
import com.zalvitec.mobile.activity.mail.MailBoxAddActivity;
import com.zalvitec.mobile.activity.mail.MailBoxListController;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.messenger.ContactInfo;
import com.zalvitec.mobile.chatlist.ContactListAdapter;
import com.zalvitec.mobile.contacts.list.ContactAdapter;
import com.zalvitec.mobile.contacts.list.ContactExpandAdapter;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.view.OnRefreshListener;
import com.zalvitec.mobile.view.PullToRefreshListView;

public class MailBoxListener implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        ExpandableListView.OnChildClickListener, OnRefreshListener {

    /**
     * Controller behind every delegated call; it is the listener's only state.
     */
    private MailBoxListController mailActivity;

    public MailBoxListener(MailBoxListController listController) {
        mailActivity = listController;

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            // The FolderInfo is read from the checkbox tag, so each folder checkbox must carry its
            // FolderInfo as its tag; other ids are ignored.
            case R.id.mail_box_folder_check:
                // A folder ticked or unticked on the edit screen
                mailActivity.onFolderChecked((FolderInfo) button.getTag(), checked);
                break;
        }

    }

    /**
     * <p>
     * Refresh event handler of PullToRefreshListView
     * </p>
     * 
     */
    @Override
    public void onRefresh(final AbsListView listView) {
        // Puts a DelayedRefreshTask holding this listener on the list view's queue, to run on the
        // UI thread after 2000 ms (2 seconds); the call returns at once.
        listView.postDelayed(new DelayedRefreshTask(this), 2000);
    }

    @Override
    public void afterTextChanged(Editable edit) {

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        boolean result = false;
        // if choose item on list
        if (parent.getExpandableListAdapter() instanceof ContactExpandAdapter) {
            // A null child, meaning no contact at that position, opens nothing.
            ContactInfo member = ((ContactExpandAdapter) parent.getExpandableListAdapter()).getChildInfo(groupPosition,
                    childPosition);

            if (member != null) {
                // Start messenger with the contact's jid
                MessengerManagerActivity.startWithJid(mailActivity.getHostActivity(), member.getEmail());

            }
            // A click under a ContactExpandAdapter is reported as handled even when no contact was
            // found; other adapters get false, so the list keeps its default handling.
            result = true;

        }

        return result;

    }

    /**
     * Implement Click Listener.
     * 
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Clearing the text fires the text watchers on that field; if this listener watches
            // it, onTextChanged then runs searchContacts with an empty string.
            case R.id.contact_search_delete_btn:
                // Remove data from search text
                mailActivity.getSearchEdit().setText("");

                break;
            case R.id.menubar_arrow:
                // Display menu or home screen
                mailActivity.toggleMenu();
                break;
            // The three address book tabs share one handler, and the controller tells them apart
            // from the passed view.
            case R.id.addressbook_tab_company:
            case R.id.addressbook_tab_personal:
            case R.id.addressbook_tab_affilliated:
                // On select type of contact list
                mailActivity.selectTab(view);
                break;
            // The host activity is not finished, so it stays below MailBoxAddActivity on the back
            // stack.
            case R.id.mail_box_add_btn:
                // Open mail add view
                Intent mailAdd = new Intent(mailActivity.getHostActivity(), MailBoxAddActivity.class);
                mailActivity.getHostActivity().startActivity(mailAdd);
                break;
            case R.id.mail_box_edit_prev_btn:
            case R.id.mail_box_default_prev_btn:
            case R.id.mail_box_move_to_prev_btn:
                // Back to previous screen
                mailActivity.goBack();
                break;
            case R.id.mail_box_edit_delete_btn:
                // Delete selected item
                mailActivity.onDialogCancel();
                break;
            case R.id.mail_box_edit_empty_btn:
                // Empty all item
                mailActivity.onDialogDismiss();
                break;
            case R.id.mail_box_edit_add_btn:
                // Edit selected item
                mailActivity.editDefaultFolder();
                break;
            case R.id.mail_box_settings:
                // Settings for mailbox
                mailActivity.openMailMenu();
                break;
            case R.id.mail_box_move_to_btn:
                // Move to item
                mailActivity.moveToFolder();
                break;
        }

    }

    /**
     * Contact taps are handled only on the slide contact list under MailManagerActivity or
     * MessengerManagerActivity, and folder taps only when the host is neither of those and the
     * adapter is a FolderListAdapter.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View childrentView, int position, long id) {

        // If activity go from mailmanager

        if (mailActivity.getHostActivity() instanceof MailManagerActivity) {

            // If parent adapter same id on view
            if (adapterView.getId() == R.id.menu_slide_contact_list) {

                // If adapter is the same
                if (adapterView.getAdapter() instanceof ContactAdapter) {

                    // Set adapter
                    ContactAdapter newContactAdapter = (ContactAdapter) adapterView.getAdapter();

                    // Check if current group are selected
                    if (newContactAdapter.getInfoAt(position) instanceof GroupInfo) {

                        // Get group information
                        GroupInfo expand = (GroupInfo) newContactAdapter.getInfoAt(position);

                        // If expanded or not
                        if (expand.isExpand()) {

                            // Close
                            newContactAdapter.collapseAndRefresh(expand);

                        } else {

                            // Open
                            newContactAdapter.updateGroup(expand, true);

                        }

                        // The controller is told about the group on both expand and collapse,
                        // after the adapter has been updated.
                        mailActivity.onGroupSelected(expand);

                    } else {

                        // Get selected contact
                        com.zalvitec.mobile.bizbean.addressbook.ContactInfo child = (com.zalvitec.mobile.bizbean.addressbook.ContactInfo) ((ContactAdapter) adapterView.getAdapter())
                                .getInfoAt(position);

                        // Toggle menubar
                        ((MailManagerActivity) mailActivity.getHostActivity()).openCloseMenu(null);

                        // Next step method
                        MessengerManagerActivity.startWithJid(mailActivity.getHostActivity(), child.getEmail());

                    }

                } else if (adapterView.getAdapter() instanceof ContactListAdapter) {

                    // Get selected contact
                    com.zalvitec.mobile.bizbean.addressbook.ContactInfo child = ((ContactListAdapter) adapterView.getAdapter()).getContact(position);

                    // Toggle menubar
                    ((MailManagerActivity) mailActivity.getHostActivity()).openCloseMenu(null);

                    // Next step
                    MessengerManagerActivity.startWithJid(mailActivity.getHostActivity(), child.getEmail());

                }
            }

        } else if (mailActivity.getHostActivity() instanceof MessengerManagerActivity) {

            // If parent adapter same id on view
            if (adapterView.getId() == R.id.menu_slide_contact_list) {

                // If adapter is the same
                if (adapterView.getAdapter() instanceof ContactAdapter) {

                    // Set adapter
                    ContactAdapter newContactAdapter = (ContactAdapter) adapterView.getAdapter();

                    // Check if current group are selected
                    if (newContactAdapter.getInfoAt(position) instanceof GroupInfo) {

                        // Get group information
                        GroupInfo expand = (GroupInfo) newContactAdapter.getInfoAt(position);

                        // If expanded or not
                        if (expand.isExpand()) {

                            // Close
                            newContactAdapter.collapseAndRefresh(expand);

                        } else {

                            // Open
                            newContactAdapter.updateGroup(expand, true);

                        }

                        // Same group toggle as under MailManagerActivity; in this host a contact
                        // tap switches the chat in place with switchChat instead of starting
                        // MessengerManagerActivity again, and a ContactListAdapter is not handled.
                        mailActivity.onGroupSelected(expand);

                    } else {

                        // Get selected contact
                        com.zalvitec.mobile.bizbean.addressbook.ContactInfo child = (com.zalvitec.mobile.bizbean.addressbook.ContactInfo) ((ContactAdapter) adapterView.getAdapter())
                                .getInfoAt(position);

                        // Open or close menu
                        ((MessengerManagerActivity) mailActivity.getHostActivity()).openCloseMenu(null);

                        // Open next step
                        ((MessengerManagerActivity) mailActivity.getHostActivity()).switchChat(child.getEmail());

                    }

                }

            }

        } else if (adapterView.getAdapter() instanceof FolderListAdapter) {

            // A folder tapped on a folder screen
            mailActivity.onFolderSelected((FolderInfo) adapterView.getItemAtPosition(position));

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (view instanceof PullToRefreshListView) {
        }

    }

    /**
     * Implement Scroll Listener.
     * 
     */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called on every edit, deletions included, so each keystroke starts a full searchContacts
     * call with the whole current text, not just the changed part.
     */
    @Override
    public void onTextChanged(CharSequence edit, int start, int before, int count) {
        // Search contacts from select contact list type(Personal, Company or
        // Affiliated)
        mailActivity.searchContacts(edit.toString());
    }

}
