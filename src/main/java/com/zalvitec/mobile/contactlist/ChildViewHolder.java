/*
 * Row holder for a contact row that listens to its own check box and passes every change, with the
 * row's current position, to the adapter's setContactSelected.
 */
package com.zalvitec.mobile.contactlist;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

class ChildViewHolder extends ViewHolder implements CompoundButton.OnCheckedChangeListener {
    public CheckBox checkBox;
    public ImageView avatar;

    final ContactListAdapter adapter;

    ChildViewHolder(ContactListAdapter contactListAdapter) {
        super(contactListAdapter);
        adapter = contactListAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        adapter.setContactSelected(position, isChecked);
    }

}
