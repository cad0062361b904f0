/*
 * Runs a contact search by keyword and search type through the tab's contact service and shows the
 * results in the search list, then hides the loading indicator.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.view.View;

import java.util.List;

class ContactListLoader implements Runnable {
    final ABTabView tabView;
    
    private final String keyword;
    private final int searchType;

    ContactListLoader(final ABTabView tabView, final String keyword, final int searchType) {
        this.tabView = tabView;
        this.keyword = keyword;
        this.searchType = searchType;
    }

    public void run() {
        List list = tabView.contactService.loadContactsByType(keyword, searchType);

        // A null result keeps the previous search items, while an empty list clears them; either
        // way the list is shown and loading hidden.
        if (list != null) {
            tabView.searchAdapter.items.clear();
            tabView.searchAdapter.items.addAll(list);
            tabView.searchAdapter.notifyDataSetChanged();
        }

        tabView.searchListView.setVisibility(View.VISIBLE);
        tabView.setLoadingVisible(false);
    }
}
