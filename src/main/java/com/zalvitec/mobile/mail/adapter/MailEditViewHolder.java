/*
 * Holds the views of one edit-mode row and handles its delete button: a click looks up the message
 * at the stored position and passes it to the host's confirmDeleteMessage.
 */
package com.zalvitec.mobile.mail.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.control.messenger.AvatarView;

class MailEditViewHolder implements View.OnClickListener {

    final MailEditListAdapter owner;

    /**
     * Row index, written at the end of binding; it is -1 before that.
     */
    public int position;

    public TextView subjectView;

    public TextView statusView;

    public ImageView winStatusView;

    public ImageView mobileStatusView;

    public ImageView webStatusView;

    public AvatarView avatarView;

    public Button deleteButton;

    MailEditViewHolder(MailEditListAdapter owner) {
        this.owner = owner;
        this.position = -1;
    }

    @Override
    public void onClick(View v) {
        owner.host.confirmDeleteMessage(owner.getMessage(position));
    }

}
