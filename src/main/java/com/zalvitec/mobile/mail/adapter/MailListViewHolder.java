/*
 * Holds one mail list row's views and reacts to taps on it. A click fetches the message at the
 * stored position. Inside the search activity it opens the mail detail screen with the message id,
 * uid, folder and a one-based position. Anywhere else it opens the messenger screen for the
 * message's jid. A long click stores the message, the view, both contexts and the position in
 * static fields of CustomPopupDialog, then shows the popup menu with the chat's sound setting and
 * the subject.
 */
package com.zalvitec.mobile.mail.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.control.messenger.AvatarView;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;

class MailListViewHolder implements View.OnClickListener, View.OnLongClickListener {

    final MailListAdapter owner;

    public int position;

    public TextView idView;

    public TextView uidView;

    public TextView subjectView;

    public TextView fromView;

    public TextView dateView;

    public ImageView soundView;

    public AvatarView avatarView;

    public TextView countView;

    public LinearLayout groupLayout;

    public ImageView winStatusView;

    public ImageView mobileStatusView;

    public ImageView webStatusView;

    public TextView unreadView;

    public LinearLayout unreadLayout;

    MailListViewHolder(MailListAdapter owner) {
	this.owner = owner;
	this.position = -1;
    }

    @Override
    public void onClick(View v) {
	MessageInfo message = this.owner.adapter.getMessage(position);
	if (message != null && owner.host.getActivity() instanceof MailSearchActivity) {
	    // a search result is a mail: open it as the new-mail notification does
	    Intent mail = new Intent(owner.context, MailViewDetailActivity.class);
	    // Id and uid are sent as strings, and the folder is sent both by name and as the folder
	    // object.
	    mail.putExtra("message_id", String.valueOf(message.getId()));
	    mail.putExtra("message_uid", String.valueOf(message.getUid()));
	    mail.putExtra("folderName", owner.host.getCurrentFolder().getName());
	    mail.putExtra("folderInfo", owner.host.getCurrentFolder());
	    // The detail screen gets position + 1, so the first row is sent as 1.
	    mail.putExtra("position", position + 1);
	    owner.host.getActivity().startActivity(mail);
	} else if (message != null) {

	    Intent i = new Intent();
	    i.putExtra("jid", message.getMesId());
	    // The room extra is the chat key for group chats and null for one-to-one chats.
	    i.putExtra("room", (message.isGroupChat()) ? message.getChatKey()
		    : null);
	    i.setClass(owner.context, MessengerManagerActivity.class);
	    owner.host.getActivity().startActivity(i);
	}
    }

    @Override
    public boolean onLongClick(View v) {
	// These static fields are set before showPopupMenu runs and are overwritten on every long
	// click.
	CustomPopupDialog.currentMessage = owner.adapter.getMessage(position);
	CustomPopupDialog.popupView = v;
	CustomPopupDialog.appContext = owner.context;
	CustomPopupDialog.messengerContext = owner.host.getActivity();
	CustomPopupDialog.mailAdapter = owner.adapter;
	CustomPopupDialog.mailPosition = position;
	String chatKey = owner.adapter.getMessage(position).getMesId();
	// The sound setting is looked up by the message's mesId.
	boolean soundEnabled = owner.soundStore.isSoundEnabled(chatKey);

	owner.showPopupMenu(soundEnabled, owner.adapter.getMessage(position)
		.getSubject());
	// Returns false, so the long press is reported as not consumed.
	return false;
    }
}
