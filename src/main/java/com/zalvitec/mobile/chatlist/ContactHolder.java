/*
 * Keeps the views and row position of one contact row, so a recycled row can be rebound without
 * looking its views up again.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.ImageView;
import android.widget.TextView;

class ContactHolder {
    final ContactListAdapter adapter;
    ContactHolder(ContactListAdapter adapter) {
        this.adapter = adapter;
    }
    public int position;
    public TextView nameView;
    public TextView statusView;
    public ImageView statusIconView;
    public ImageView avatarView;
}
