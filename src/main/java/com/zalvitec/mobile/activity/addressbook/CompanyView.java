/*
 * Provides the company address book page as one fragment shared through a static instance. The
 * constructor fills tabs with three comparators in order: the reversed group type comparator, then
 * depth, then name. onCreateView inflates the shared contact list layout, binds its list, search
 * and loading views, and sets abType 1, the type setUpView counts for the company tab.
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

public class CompanyView extends ABTabView {


    private boolean viewCreated = false;


    final List tabs = new ArrayList(3);

    /**
     * Built once at class load. getInstance ignores its Context argument and always returns this
     * object.
     */
    private static CompanyView instance = new CompanyView();

    public CompanyView() {
        // The group type comparator is wrapped in ReverseComparator and placed first, ahead of the
        // depth and name comparators.
        GroupTypeComparator groupTypeComp = new GroupTypeComparator();
        tabs.add(new ReverseComparator(groupTypeComp));
        tabs.add(new DepthComparator());
        tabs.add(new NameComparator());
    }

    public static Fragment getInstance(Context appCont) {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated with a null parent, so the root view takes no layout parameters from the
            // container.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mail_contact_list, null);
            contactListView = (ListView) layout.findViewById(R.id.contact_list);
            searchListView = (ListView) layout.findViewById(R.id.contact_search_list);
            loadingLayout = (LinearLayout)layout.findViewById(R.id.loading_layout);
            // company address book type
            abType = 1;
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
