/*
 * Handles the address book screen's clicks, search typing and list taps, turning them into calls
 * on AddressBookActivity. Buttons clear the search, share a file or switch tabs. They also take
 * the selected contacts onward: into a messenger room, into a group message, or back to the caller
 * as a result. Typing runs a search on each change, and list taps are dispatched by item type.
 */
package com.zalvitec.mobile.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;

public class AddressBookListener implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private AddressBookActivity activity;

    public AddressBookListener(AddressBookActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // Only mail_contact_add_btn is exempt, so a selected mail_contact_add_btn_right is ignored
        // like any other selected view.
        if (v.getId() == R.id.mail_contact_add_btn || !v.isSelected()) // Selected views ignore clicks,
            // except the add button
            switch (v.getId()) {
            case R.id.contact_search_cancel_btn:
                activity.clearSearchOrExit();
                break;
            case R.id.share_file_btn:
                shareFile();
                break;
            case R.id.mail_contact_add_btn:
                forwardToMessenger();
                break;
            case R.id.mail_contact_add_btn_right:
                sendToGroupMessage();
                break;
            case R.id.mail_contact_forward_btn:
                forwardContacts();
                break;
            case R.id.addressbook_tab_personal:
                // Switches to page 0 without animation, then reruns the search with the current
                // input for the new tab; the other two tabs do the same with pages 1 and 2.
                activity.getViewPager().setCurrentItem(0, false);
                activity.searchWithInput();
                break;
            case R.id.addressbook_tab_company:
                activity.getViewPager().setCurrentItem(1, false);
                activity.searchWithInput();
                break;
            case R.id.addressbook_tab_affilliated:
                activity.getViewPager().setCurrentItem(2, false);
                activity.searchWithInput();
                break;
            }
    }

    private void forwardToMessenger() {
        Bundle b = new Bundle();
        // Selected ids are joined with commas, so [a, b] becomes "a,b". The current time in
        // milliseconds is passed as a second string, and the address book finishes afterwards.
        ArrayList selectedJids = activity.getSelectedContacts();
        b.putInt("type", 1);
        Intent intent = new Intent();
        intent.putExtras(b);
        // CLEAR_TOP makes the launch drop any activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MessengerManagerActivity.startWithSharedRoom(activity, intent, TextUtils.join(",", selectedJids.toArray()), "" + System.currentTimeMillis());
        activity.finish();
    }

    private void sendToGroupMessage() {
        Bundle b = new Bundle();
        // Uses the same bundle and comma-joined selection as forwardToMessenger, but sends them to
        // the group message screen without CLEAR_TOP.
        ArrayList selectedJids = activity.getSelectedContacts();
        b.putInt("type", 1);
        Intent intent = new Intent();
        intent.putExtras(b);
        GroupMessageSendActivity.start(activity, intent, TextUtils.join(",", selectedJids.toArray()), "" + System.currentTimeMillis());
        activity.finish();
    }

    private void shareFile() {
        activity.shareOrChoose();
    }

    /**
     * Returns the comma-joined selection to the calling activity under "jabberForward" (the chat
     * screen reads it) and as the list "contacts" (the compose screen reads it), then closes.
     */
    private void forwardContacts() {
        Bundle b = new Bundle();
        ArrayList selectedJids = activity.getSelectedContacts();
        b.putInt("type", 1);
        b.putString("jabberForward", TextUtils.join(",", selectedJids.toArray()));
        b.putStringArrayList("contacts", selectedJids);
        Intent intent = new Intent();
        intent.putExtras(b);
        // The result is set before finish so the calling activity receives it in onActivityResult.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change triggers a search with the whole current text, not just the changed span.
        activity.doSearch(s.toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // GroupInfo is tested before ContactInfo, and anything else is cast to BaseInfo. An item
        // of another type throws ClassCastException, while a null item reaches onBaseInfoItemClick
        // as null.
        Object item = parent.getItemAtPosition(position);
       	if (item instanceof GroupInfo) {
       		activity.onGroupInfoItemClick((GroupInfo) item, view, position);
    	} else if (item instanceof ContactInfo) {
    		activity.onContactInfoItemClick((ContactInfo) item, view, position);
    	} else {
    		activity.onBaseInfoItemClick((BaseInfo) item, view, position);
    	}
    }

}
