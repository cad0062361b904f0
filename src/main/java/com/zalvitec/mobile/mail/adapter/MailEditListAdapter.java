/*
 * Renders mail list rows for edit mode, each with a delete button. getView inflates
 * mail_list_edit_item when there is no recycled view or the recycled one came from another layout,
 * creates a MailEditViewHolder once per view and stores it in the tag. bindEditView then fills in
 * the subject, the sent-status text, the avatar and the presence icons. The holder's position is
 * set to -1 while binding and gets the row index only at the end. The delete button's click
 * handler uses that index to ask the host to confirm the deletion.
 */
package com.zalvitec.mobile.mail.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.control.messenger.AvatarView;
import com.zalvitec.mobile.net.OffsetUtils;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

/**
 * List adapter for the conversation edit mode, with a delete button per item.
 */
public class MailEditListAdapter extends MailListAdapter {

    public static boolean editMode = false;

    /**
     * The inherited adapter field points back at this instance, and the inflater comes from the
     * host's activity, so the host must already have an activity when this runs.
     */
    public MailEditListAdapter(MailListController host) {
        super();
        this.adapter = this;
        this.host = host;
        inflater = (LayoutInflater) this.host.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Bind data to the view
     * 
     * @param position
     * @param view
     * @param holder
     * @param message
     */
    private void bindEditView(int position, View view,
                              MailEditViewHolder holder, MessageInfo message) {
        // The user's font size scales the base sizes, 17sp for the subject and 15sp for the
        // status, through OffsetUtils.adjustOffset.
        int fontSize = DubuMessengerApplication.getInstance().getMailSettings()
                .getFontSize();
        holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, OffsetUtils
                .adjustOffset(17, fontSize));

        holder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, OffsetUtils.adjustOffset(
                15, fontSize));
        // -1 marks the holder as not yet bound while its views are filled; it gets the real
        // position on the last line of this method.
        holder.position = -1;

        // type 3 is the sent folder
        if (host.getCurrentFolder() != null
                && host.getCurrentFolder().getType() == 3) {
            holder.statusView.setVisibility(View.VISIBLE);
            // Defaults to the sent label; statuses 1 to 5 choose delivered, multiple, failed, read
            // or pending, and any other value keeps sent. For example, status 4 shows the read
            // label.
            String text = this.host.getActivity().getResources()
                    .getString(R.string.mailbox_sent_sent);
            switch (message.getStatus()) {
            case 1:
                text = this.host.getActivity().getResources()
                        .getString(R.string.mailbox_sent_delivered);
                break;
            case 2:
                text = this.host.getActivity().getResources()
                        .getString(R.string.mailbox_sent_multiple);
                break;
            case 3:
                text = this.host.getActivity().getResources()
                        .getString(R.string.mailbox_sent_failed);
                break;
            case 4:
                text = this.host.getActivity().getResources()
                        .getString(R.string.mailbox_sent_read);
                break;
            case 5:
                text = this.host.getActivity().getResources()
                        .getString(R.string.mailbox_sent_pending);
                break;
            }
            holder.statusView.setText(text);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // A null or empty subject shows the general no-subject string instead.
        if (message.getSubject() != null && !message.getSubject().equals("")) {
            holder.subjectView.setText(message.subject);
        } else {
            holder.subjectView.setText(R.string.general_no_subject);
        }

        holder.avatarView.setJid(message.getMesId());
        // The three presence icons start hidden, so a recycled view never keeps icons from an
        // earlier row; only non-group messages show them again.
        holder.winStatusView.setVisibility(View.GONE);

        holder.mobileStatusView.setVisibility(View.GONE);
        holder.webStatusView.setVisibility(View.GONE);
        // status
        if (!message.isGroupChat()) {
            // The main presence icon is chosen from message.getStatus(), the same value that picks
            // the sent label above.
            holder.winStatusView.setImageResource(MessengerUtils
                    .getStatusIconResId(message.getStatus()));
            holder.winStatusView.setVisibility(View.VISIBLE);
            // The mobile and web icons appear whenever their status is anything other than the
            // offline ordinal.
            if (message.getStatusMobile() != PresenceMode.offline.ordinal())
                holder.mobileStatusView.setVisibility(View.VISIBLE);
            if (message.getStatusWeb() != PresenceMode.offline.ordinal())
                holder.webStatusView.setVisibility(View.VISIBLE);
        }

        holder.position = position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageInfo message = getMessage(position);
        // The layout resource id is stored as the view id to mark views inflated here, so a
        // recycled view from a different layout is replaced, not reused.
        if (convertView == null
                || convertView.getId() != R.layout.mail_list_edit_item) {
            convertView = this.inflater.inflate(R.layout.mail_list_edit_item,
                    parent, false);
            convertView.setId(R.layout.mail_list_edit_item);
        }
        MailEditViewHolder holder = (MailEditViewHolder) convertView.getTag();
        // The holder and click listener are set up once per inflated view; later binds only
        // refresh the content.
        if (holder == null) {
            holder = new MailEditViewHolder(this);

            // The divider is hidden only when the layout contains one.
            if (convertView.findViewById(R.id.divider) != null) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            holder.avatarView = (AvatarView) convertView
                    .findViewById(R.id.chat_avatar_layout);
            holder.subjectView = (TextView) convertView
                    .findViewById(R.id.item_name_text);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.item_status_text);
            holder.winStatusView = (ImageView) convertView
                    .findViewById(R.id.item_win_status);
            holder.mobileStatusView = (ImageView) convertView
                    .findViewById(R.id.item_mobile_status);
            holder.webStatusView = (ImageView) convertView
                    .findViewById(R.id.item_web_status);
            holder.deleteButton = (Button) convertView
                    .findViewById(R.id.item_delete_btn);

            convertView.setTag(holder);
            holder.deleteButton.setOnClickListener(holder);

        }
        // With a null message the view is returned unbound, so a recycled view keeps its previous
        // content.
        if (message != null) {
            bindEditView(position, convertView, holder, message);
        }
        return convertView;
    }
}
