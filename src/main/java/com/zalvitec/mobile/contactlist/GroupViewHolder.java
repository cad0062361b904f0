/*
 * Row holder for a group header. It handles clicks on its expand button and check box and forwards
 * them, with the row's current position, to toggleGroup or setGroupSelected on the adapter.
 */
package com.zalvitec.mobile.contactlist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.zalvitec.mobile.messenger.R;

class GroupViewHolder extends ViewHolder implements View.OnClickListener {

    public ImageButton expandButton;

    public CheckBox checkBox;

    final ContactListAdapter adapter;

    GroupViewHolder(ContactListAdapter contactListAdapter) {
        super(contactListAdapter);
        adapter = contactListAdapter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mail_contact_group_expand_btn) {
            adapter.toggleGroup(position);
        } else if (id == R.id.mail_contact_group_add_checkbox) {
            // The check box has already flipped by the time the click arrives, so its state is the
            // new selection.
            adapter.setGroupSelected(position, checkBox.isChecked());
        }
    }

}
