package com.zalvitec.mobile.mail.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.control.messenger.AvatarView;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter that renders the list of conversations from MessageInfo objects.
 */
public class MailListAdapter extends BaseAdapter {

    /**
     * Shared by every instance, because the field is static.
     */
    public static boolean searchMode = false;

    /**
     * Every operation on this list locks it, but iterating must hold the list's own lock, as
     * getMessage, findMessage and findMessageById do.
     */
    public List messages = Collections.synchronizedList(new ArrayList());

    public MailListController host;

    public Context context;

    SoundPreferences soundStore = null;
    
    private ConversationNameStore chatNameStore = null;

    protected LayoutInflater inflater;

    /**
     * Points at this instance. Holders and update tasks reach notifyDataSetChanged through
     * owner.adapter, so every constructor must set it.
     */
    protected MailListAdapter adapter;

    /**
     * Read once, at construction. Later binds compare against this fixed day.
     */
    private Calendar today = Calendar.getInstance();

    /**
     * Scratch calendar, reset from each message's date in bindView and then shifted by a day. It
     * is reused so no Calendar is allocated per row.
     */
    private Calendar otherDay = Calendar.getInstance();

    private com.zalvitec.mobile.activity.BaseActivity activity;

    private com.zalvitec.mobile.bizbean.mail.AccountInfo accountInfo;

    private String hourFormat;

    /**
     * Leaves context, soundStore, accountInfo and hourFormat null. A subclass using it must set
     * adapter, host and inflater itself.
     */
    public MailListAdapter() {

    }

    public MailListAdapter(MailListController host, Context context,
                           BaseActivity activity) {
        super();
        this.adapter = this;
        this.context = context;
        this.host = host;
        this.activity = activity;
        // The inflater comes from the host's activity, not from the context argument.
        inflater = (LayoutInflater) this.host.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        soundStore = new SoundPreferences(this.context);
        chatNameStore = new ConversationNameStore(context);
        // Account info and hour format are read once here, so later setting changes need a new
        // adapter.
        accountInfo = DubuMessengerApplication.getInstance().getAccountInfo();
        hourFormat = DubuMessengerApplication.getInstance().getMailSettings()
                .getHourFormat();
    }

    /**
     * Bind data to the view
     * 
     * @param position
     * @param view
     * @param holder
     * @param message
     */
    private void bindView(int position, View view, MailListViewHolder holder,
                          MessageInfo message) {

        holder.idView.setText(String.valueOf(message.id));
        holder.uidView.setText(String.valueOf(message.uid));
        // Changes the message itself: a conversation with an empty subject takes the account's own
        // full name, and the avatar jid becomes the account's user name.
        if (message.getSubject() == null || message.getSubject().equals("")) {
            message.setSubject(accountInfo.getFullName());
            message.setMesId(accountInfo.getUserName());
        }

        // Null only when the no-argument constructor was used.
        if (chatNameStore == null) {
        	chatNameStore = new ConversationNameStore(context);        	
        }
        // Precedence: stored conversation name, then subject, then the placeholder string.
        String conversationName =  chatNameStore.getConversationName(message.getChatKey());
        if (conversationName != null && conversationName.length() > 0) {
        	holder.subjectView.setText(conversationName);
        } else if (message.getSubject() != null
                && !message.getSubject().equals("")) {
            holder.subjectView.setText(message.subject);
        } else {
            holder.subjectView.setText(R.string.general_no_subject);
        }

        // Blank HTML falls back to the plain text. Otherwise the prepared htmlSpanned is shown.
        if (StringUtils.isBlank(message.htmlContent))
            holder.fromView.setText(message.textContent);
        else
            holder.fromView.setText(message.htmlSpanned);
        // Default date text. The day checks below may replace it.
        holder.dateView.setText(message.dtStr);
        otherDay.setTimeInMillis(message.getDate());

        // Same calendar day shows only the time, in the configured hour format. Adding a day and
        // matching today means "yesterday". add() rolls the month and year, so 31 Dec plus one day
        // matches 1 Jan. Anything else keeps dtStr.
        if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == otherDay.get(Calendar.DATE)) {
            holder.dateView.setText(com.zalvitec.mobile.database.DateFormatHelper
                    .formatDate(otherDay.getTime(), this.hourFormat));
        } else {
            otherDay.add(Calendar.DATE, 1);
            if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)
                    && today.get(Calendar.DATE) == otherDay.get(Calendar.DATE)) {
                holder.dateView.setText(R.string.yesterday);
            } else {

                holder.dateView.setText(message.getDtStr());
            }
        }

        holder.avatarView.setJid(message.getMesId());
        // Rows are recycled, so all three status icons are hidden first. Each bind then shows only
        // the ones that apply.
        holder.winStatusView.setVisibility(View.GONE);
        holder.webStatusView.setVisibility(View.GONE);
        holder.mobileStatusView.setVisibility(View.GONE);
        // status
        if (message.isGroupChat()) {// group
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.countView.setText(message.getNumParticipant() + "");

        } else {// single
            holder.groupLayout.setVisibility(View.GONE);
            // Status fields are ints compared with the offline ordinal. Any other value shows the
            // icon.
            if (message.getStatusMobile() != PresenceMode.offline.ordinal())
                holder.mobileStatusView.setVisibility(View.VISIBLE);
            if (message.getStatusWeb() != PresenceMode.offline.ordinal())
                holder.webStatusView.setVisibility(View.VISIBLE);

            holder.winStatusView.setVisibility(View.VISIBLE);
            holder.winStatusView.setImageResource(MessengerUtils
                    .getStatusIconResId(message.getStatus()));
        }
        // unread

        if (!"0".equals(message.getNumUreadStr())) {
            holder.unreadView.setText(message.getNumUreadStr());
            holder.unreadLayout.setVisibility(View.VISIBLE);
        } else {
            holder.unreadLayout.setVisibility(View.GONE);
        }

        String chatKey = message.getChatKey();
        boolean soundEnabled = soundStore.isSoundEnabled(chatKey);

        // Mode 1 marks only chats with sound off, and mode 0 only chats with sound on. Any other
        // mode leaves soundView as the recycled row had it.
        if (DubuMessengerApplication.messageAlert == 1) {
            if (soundEnabled) {
                holder.soundView.setVisibility(View.GONE);
            } else {
                holder.soundView.setVisibility(View.VISIBLE);
                holder.soundView.setImageResource(R.drawable.sound_off);
            }
        } else if (DubuMessengerApplication.messageAlert == 0) {
            if (soundEnabled) {
                holder.soundView.setVisibility(View.VISIBLE);
                holder.soundView.setImageResource(R.drawable.sound_on);
            } else {
                holder.soundView.setVisibility(View.GONE);
            }
        }

        // Set last. The holder's click handlers read this position when the row is clicked.
        holder.position = position;

    }

    /**
     * Builds the long-click options popup for a conversation.
     *
     * @param soundOn
     * @param title
     */
    void showPopupMenu(boolean soundOn, String title) {
        // The popup lives in a static field on MailListController, so each long press replaces the
        // previous one. Row order is enter, rename, sound toggle, exit.
        com.zalvitec.mobile.activity.mail.MailListController.optionsPopup = new CustomPopupDialog(this.activity, 
                -1, // iconResId
                title, // title
                null // select handler
        );
        com.zalvitec.mobile.activity.mail.MailListController.optionsPopup
                .addMenuRow(this.activity.getString(R.string.acc_option_enter_chatting),
                        R.id.option_1, R.layout.mail_custom_popup_row, null,
                        true);
        com.zalvitec.mobile.activity.mail.MailListController.optionsPopup.addMenuRow(
                this.activity.getString(R.string.acc_option_rename_chatting),
                R.id.option_2, R.layout.mail_custom_popup_row, null,
                true);

        // The sound row keeps id option_4 in both states. Only its label follows the current sound
        // state.
        if (!soundOn) {
            com.zalvitec.mobile.activity.mail.MailListController.optionsPopup
                    .addMenuRow(this.activity
                            .getString(R.string.acc_option_turnon_sound),
                            R.id.option_4, R.layout.mail_custom_popup_row, null,
                            true);
        } else {
            com.zalvitec.mobile.activity.mail.MailListController.optionsPopup
                    .addMenuRow(this.activity
                            .getString(R.string.acc_option_turnoff_sound),
                            R.id.option_4, R.layout.mail_custom_popup_row, null,
                            true);
        }
        com.zalvitec.mobile.activity.mail.MailListController.optionsPopup.addMenuRow(
                this.activity.getString(R.string.acc_option_exit),
                R.id.option_3, R.layout.mail_custom_popup_row, null, true);

    }

    /**
     * Returns null when the position is past the end, or when anything throws, for example
     * position -1 from an unbound holder.
     */
    public MessageInfo getMessage(int position) {
        try {
            synchronized (messages) {
                if (position < messages.size())
                    return (MessageInfo) messages.get(position);
            }
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Matches by equals() and returns the instance held in this list, not the argument. Callers
     * therefore change the displayed object. A throwing equals() is logged and that entry is
     * skipped.
     */
    public MessageInfo findMessage(MessageInfo message) {
        synchronized (messages) {
            for (Iterator it = messages.iterator(); it.hasNext();) {
                MessageInfo other = (MessageInfo) it.next();
                try {
                    if (other != null && other.equals(message)) {
                        return other;
                    }
                } catch (Exception ex) {
                    Log.e("Dubu Mail List Adapter", ex.getMessage(), ex);
                }
            }
            return null;
        }
    }

    /**
     * Matches by id. A null id returns null without scanning.
     */
    public MessageInfo findMessageById(Long id) {
        if (id != null) {
            synchronized (messages) {
                for (Iterator it = messages.iterator(); it.hasNext();) {
                    MessageInfo other = (MessageInfo) it.next();

                    if (other != null && other.getId().equals(id)) {
                        return other;
                    }
                }
                return null;
            }
        } else
            return null;
    }

    /**
     * Values flow from msgFrom into msgTo, the instance already in the list.
     */
    public void copyInto(MessageInfo msgFrom, MessageInfo msgTo) {
        msgTo.copyValue(msgFrom);
    }

    /**
     * Load and refresh failures are logged, not rethrown.
     */
    public void openFolder(String path) {
        try {
            this.host.loadFolder(path);
            this.host.refreshAll();
        } catch (Exception e) {
            Log.e("Dubu Mail List", e.getMessage(), e);
        }
    }

    /**
     * Skips only when both lists are empty. Current 5, incoming 0 clears the list. Current 3,
     * incoming 3 still replaces it. The entries are copied into messages; the argument is not
     * kept.
     */
    public void setMessages(List messagesArrayList) {
        if (messages.size() != messagesArrayList.size()
                || messagesArrayList.size() != 0) {
            messages.clear();
            messages.addAll(messagesArrayList);
            notifyDataSetChanged();
        }
    }

    /**
     * Flag 1 marks seen; any other value marks unseen. Every entry must already be in this list,
     * because findMessage returns null otherwise.
     */
    public void markSeen(List modifiedMessages, int flag) {
        for (Iterator it = modifiedMessages.iterator(); it.hasNext();) {
            MessageInfo message = (MessageInfo) it.next();
            findMessage(message).setSeen((flag == 1) ? true : false);
        }
        notifyDataSetChanged();
    }

    /**
     * Posts a ListUpdateTask for the given messages on the UI thread.
     * 
     * @param list
     * @param append
     * @param lastPage
     */
    public void updateMessagesOnUi(final List list, boolean append,
                                   boolean lastPage) {
        // The task runs later on the UI thread. lastPage is passed on as the task's flag.
        host.getActivity().runOnUiThread(
                new ListUpdateTask(this, list, lastPage));
    }

    public void selectAll(boolean value) {
        for (Iterator it = messages.iterator(); it.hasNext();) {
            MessageInfo message = (MessageInfo) it.next();
            message.setSelected(value);
        }

        notifyDataSetChanged();
    }

    /**
     * The rows leave this list first, then the host deletes the messages.
     */
    public void deleteMessages(List list) {
        removeMessages(list);
        host.deleteMessages(list);
    }

    public void setStarState(List list, int star) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            MessageInfo message = (MessageInfo) it.next();
            findMessage(message).setStar(star);
        }

        notifyDataSetChanged();
    }

    /**
     * A copy is queued, so later changes to the caller's list do not reach the posted task.
     */
    public void addMessagesOnUi(List list, boolean jumpToEnd, boolean lastPage) {
        List parameter = new ArrayList();
        parameter.addAll(list);
        host.getActivity().runOnUiThread(
                new ListBatchUpdateTask(this, parameter, lastPage));
    }

    /**
     * Use for identifying the specified folder is current loaded folder or not.
     * 
     * @param path
     * @return boolean
     */
    public boolean isCurrentFolder(String path) {
        // Compares against the path of the folder cached on the host.
        return this.host.folderCache.getCurrentFolder().getPath().equals(path) ? true : false;
    }

    /**
     * Matches by id, so an equal-id instance from another source still removes the row shown.
     */
    public void removeMessages(List list) {
        for (int index = 0; index < list.size(); index++) {
            MessageInfo currentMessage = (MessageInfo) list.get(index);
            MessageInfo toBeDeleted = findMessageById(currentMessage.getId());
            if (toBeDeleted != null) {
                messages.remove(toBeDeleted);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        MessageInfo message = getMessage(position);
        // The row id is the message uid. A position with no message gives 0.
        return message != null ? message.getUid().longValue() : 0;
    }

    @Override
    /**
     * Inflates the list item if needed, creates its view holder
     * and binds the message at the given position.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageInfo message = getMessage(position);
        // The view id records which layout was inflated, because rows from another layout may be
        // offered for reuse. Any other id forces a fresh inflate.
        if (convertView == null || convertView.getId() != R.layout.mail_list_item) {
            convertView = this.inflater.inflate(
                    R.layout.mail_list_item, parent, false);
            convertView.setId(R.layout.mail_list_item);
        }
        // One holder is built per inflated view, and its listeners are attached only once. The
        // holder reads its position when clicked.
        MailListViewHolder holder = (MailListViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new MailListViewHolder(this);
            holder.idView = (TextView) convertView
                    .findViewById(R.id.mail_list_item_id);
            holder.uidView = (TextView) convertView
                    .findViewById(R.id.mail_list_item_uid);
            holder.subjectView = (TextView) convertView
                    .findViewById(R.id.mail_list_subject);
            holder.fromView = (TextView) convertView
                    .findViewById(R.id.mail_list_from);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.mail_list_date);
            holder.avatarView = (AvatarView) convertView
                    .findViewById(R.id.chat_item_avatar);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.chat_group_count);
            holder.groupLayout = (LinearLayout) convertView
                    .findViewById(R.id.chat_group_img);
            holder.winStatusView = (ImageView) convertView
                    .findViewById(R.id.item_win_status);
            holder.mobileStatusView = (ImageView) convertView
                    .findViewById(R.id.item_mobile_status);
            holder.webStatusView = (ImageView) convertView
                    .findViewById(R.id.item_web_status);
            holder.soundView = (ImageView) convertView
                    .findViewById(R.id.status_sound);
            holder.unreadView = (TextView) convertView
                    .findViewById(R.id.chat_msg_unread);
            holder.unreadLayout = (LinearLayout) convertView
                    .findViewById(R.id.chat_msg_unread_linear);

            convertView.setTag(holder);
            convertView.setOnClickListener(holder);
            convertView.setOnLongClickListener(holder);
        }
        // With no message at this position, the recycled view keeps its previous content.
        if (message != null) {
            bindView(position, convertView, holder, message);
        }
        return convertView;
    }

    /**
     * Called by the list, with side effects. While search is active in MailSearchActivity, it ends
     * search and reports the row disabled. In any other activity, an expanded rate list is
     * collapsed the same way.
     */
    @Override
    public boolean isEnabled(int position) {
        Log.i("Dubu Mail Search", "isEnable Adapter");
        if (this.host.getActivity() instanceof com.zalvitec.mobile.activity.mail.MailSearchActivity) {
            if (MailSearchActivity.searchActive) {
                this.host.disableSearchMode();
                return false;
            }
        } else if (com.zalvitec.mobile.activity.mail.MailListController.rateListExpanded) {
            this.host.toggleRateList();
            return false;
        }
        return super.isEnabled(position);
    }
}
