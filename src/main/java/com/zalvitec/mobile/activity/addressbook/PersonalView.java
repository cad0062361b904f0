/*
 * Provides the personal address book page, the pager's first page, as one fragment shared through
 * a static instance. The constructor fills tabs with two comparators: the group type order
 * comparator wrapped in ReverseComparator, then the position comparator. onCreateView inflates the
 * shared contact list layout, binds its list, search and loading views, and sets abType 0.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvitec.mobile.activity.mail.ReverseComparator;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalView extends ABTabView {


    private boolean viewCreated = false;

    final List tabs = new ArrayList(2);

    /**
     * Built once at class load. getInstance ignores its Context and always returns this same
     * fragment.
     */
    private static PersonalView instance = new PersonalView();

    public PersonalView() {
        // Wrapped in ReverseComparator and added first, ahead of PositionComparator.
        GroupTypeOrderComparator compX = new GroupTypeOrderComparator();
        tabs.add(new ReverseComparator(compX));
        tabs.add(new PositionComparator());
    }

    public static Fragment getInstance(Context appCont) {
        return instance;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated with a null parent, so the root gets no layout parameters from the
            // container.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mail_contact_list, null);
            contactListView = (ListView) layout.findViewById(R.id.contact_list);
            searchListView = (ListView) layout.findViewById(R.id.contact_search_list);
            loadingLayout=(LinearLayout)layout.findViewById(R.id.loading_layout);
            // personal address book type
            abType = 0;
            viewCreated = true;
            return layout;
        } catch (Exception ex) {
            Log.e("Dubu Mail Contact", "", ex);
            throw new MailException("onCreateView",ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
