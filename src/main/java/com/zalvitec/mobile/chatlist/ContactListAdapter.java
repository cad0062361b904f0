/*
 * Shows contacts in a list view, one row per entry of the contacts list, reusing rows through a
 * ContactHolder stored in each view's tag. getView either reuses a row or inflates one and looks
 * up its views, then stores the position in the holder. bindView then fills name, status text,
 * status icon and avatar from the contact at that position. The contacts list must be set before
 * the list asks for a count or a row. The activity passed to setAvatar is taken from the parent's
 * context the first time a row is inflated.
 */
package com.zalvitec.mobile.chatlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactListAdapter extends BaseAdapter {

    private Activity activity;
    public List contacts;

    public ContactInfo getContact(int position) {
        return (ContactInfo) this.contacts.get(position);
    }

    public void bindView(ContactHolder ctn) {
        if (ctn == null) return;
        ContactInfo contact = getContact(ctn.position);
        // A contact whose name is blank (null, empty or only whitespace) is shown by its email
        // instead.
        if (StringUtils.isBlank(contact.getName())) {
            ctn.nameView.setText(contact.getEmail());
        } else {
            ctn.nameView.setText(contact.getName());
        }
        ctn.statusView.setText(contact.getStatusMsg());
        ctn.statusIconView.setImageResource(MessengerUtils.getStatusIconResId(contact.getStatus()));
        MessengerUtils.setAvatar(this.activity, ctn.avatarView, contact.getAvatar());
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // A contact with no local id gets id 0, so several such contacts share one id.
        return getContact(position).getLocalId() == null ? 0 : getContact(position).getLocalId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder ctn;
        View view;
        if (convertView != null) {
            ctn = (ContactHolder) convertView.getTag();
            view = convertView;
        } else {
            // The activity is caught only once, from the first row inflated in an activity
            // context, and is kept for every later bind.
            if (this.activity == null && parent.getContext() instanceof Activity) {
                this.activity = (Activity) parent.getContext();
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.menu_contact_list_item_child, parent, false);
            ctn = new ContactHolder(this);
            ctn.nameView = (TextView) view.findViewById(R.id.contact_name);
            ctn.statusView = (TextView) view.findViewById(R.id.contact_status);
            ctn.statusIconView = (ImageView) view.findViewById(R.id.contact_icon_status);
            ctn.avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
            view.setTag(ctn);
        }
        // ctn is null only when a reused view carries no tag; such a view is returned as it is,
        // without binding.
        if (ctn != null) {
            ctn.position = position;
            bindView(ctn);
        }
        return view;
    }
}
