/*
 * Provides the affiliated address book page as a single fragment shared for the whole process. Its
 * view inflates the common contact list layout, binds the list, search and loading views, and sets
 * abType 3, the same type setUpView counts before showing this tab.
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

import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.R;

public class AffilliatedView extends ABTabView {

    private boolean viewCreated = false;

    /**
     * Created once when the class loads. getInstance ignores its Context and always returns this
     * same fragment.
     */
    private static AffilliatedView instance = new AffilliatedView();

    public static Fragment getInstance(Context appCont) {

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without a parent, so the root gets no layout parameters from the pager
            // container.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mail_contact_list, null);
            contactListView = (ListView) layout.findViewById(R.id.contact_list);
            searchListView = (ListView) layout.findViewById(R.id.contact_search_list);
            loadingLayout = (LinearLayout)layout.findViewById(R.id.loading_layout);
            // affiliated address book type
            abType = 3;
            viewCreated = true;
            return layout;
        } catch (Exception ex) {
            Log.e("Dubu Mail Contact", "", ex);
            throw new MailException("onCreateView",ex);
        }
    }

}
