/*
 * Views shared by group and contact rows, plus the position they show; -1 while nothing is bound.
 */
package com.zalvitec.mobile.contactlist;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
    public int position;
    public TextView nameView;
    public LinearLayout container;

    final ContactListAdapter owner;

    public ViewHolder(ContactListAdapter contactListAdapter) {
        owner = contactListAdapter;
        position = -1;
    }
}
