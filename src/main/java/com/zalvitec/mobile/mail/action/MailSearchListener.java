/*
 * Turns search screen input into calls on MailSearchActivity. Tab clicks select a search field by
 * code, text edits update the keyword and the delete button, and touches update the static
 * searchActive flag before the activity handles the event.
 */
package com.zalvitec.mobile.mail.action;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.messenger.R;

import org.apache.commons.lang.StringUtils;

public class MailSearchListener implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    private final MailSearchActivity searchActivity;

    public MailSearchListener(MailSearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void afterTextChanged(Editable edit) {

    }

    @Override
    public void beforeTextChanged(CharSequence search, int start, int count, int after) {
     
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tab codes run from 5 for all down to 1 for from, and the activity receives them as
            // they are.
            case R.id.search_tab_all:
                // Call select tab from Search All
                searchActivity.selectTab(5);
                break;
            case R.id.search_tab_attachment:
                // Call select tab from Attachment
                searchActivity.selectTab(4);
                break;
            case R.id.search_tab_subject:
                // Call select tab from Search Subject
                searchActivity.selectTab(3);
                break;
            case R.id.search_tab_to:
                // Call select tab from Search To
                searchActivity.selectTab(2);
                break;
            case R.id.search_tab_from:
                // Call select tab from Search From
                searchActivity.selectTab(1);
                break;
            case R.id.mail_search_cancel_btn:
                // Clicked cancel button
                searchActivity.onBackPressed();

                break;
            case R.id.mail_search_delete_btn:
                // Clicked delete button
                searchActivity.clearSearchText();

                break;
        }

    }

    /**
     * Both branches pass the full text as the keyword, so clearing the field searches with an
     * empty or whitespace-only string; only the delete button depends on blankness, so whitespace
     * alone hides it.
     */
    @Override
    public void onTextChanged(CharSequence search, int start, int before, int count) {

        // Search value not empty
        if (!StringUtils.isBlank(search.toString())) {
            searchActivity.setDeleteButtonVisible(true);
            searchActivity.setSearchKeyword(search.toString());

        } else {

            // Search value is empty
            searchActivity.setDeleteButtonVisible(false);
            searchActivity.setSearchKeyword(search.toString());

        }
    }

    /**
     * Touching the mail list sets searchActive only while the rate list is expanded and leaves it
     * unchanged otherwise; touching any other view clears it. The activity's own onTouchEvent
     * result is returned, so the activity decides whether the touch is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // On touch from mail list
        if (view.getId() == R.id.mail_list) {
            if (MailListController.rateListExpanded) {
                MailSearchActivity.searchActive = true;
            }

        } else {

            // Other views, set state is false
            MailSearchActivity.searchActive = false;
        }

        return searchActivity.onTouchEvent(event);

    }

}
