/*
 * Backs the chat message list. It keeps messages in a synchronized list and maps each one to one
 * of 13 row types. For each row it reuses or inflates the matching layout, with a holder from this
 * package stored in the view's tag. getView picks the type and reuses the convert view only when
 * its holder class and kind match that type; otherwise it inflates a new row and wires up its
 * views and listeners. bindMessage then fills the holder and stores the position. The holders read
 * their message back through getMessage and call into the activity given at construction. Avatar
 * bitmaps are cached per sender key for the adapter's lifetime.
 */
package com.zalvitec.mobile.chatlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.chatui.EmoticonImageGetter;
import com.zalvitec.mobile.control.messenger.GroupSendFileLayout;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MessageListAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Wrapped by Collections.synchronizedList, so each single call is locked. A caller that
     * iterates must hold the list's own lock, as findMessageById does.
     */
    public List messages;
    /**
     * Turns emoticon image tags into small drawables when HTML message text is parsed in
     * bindMessage.
     */
    private Html.ImageGetter imageGetter ;
    /**
     * Maps an avatar key (one's own user id or a contact's email) to a decoded bitmap. Entries are
     * only ever added here, never removed.
     */
    private Map avatarCache;

    public MessageListAdapter(Activity activity){
        this.messages=Collections.synchronizedList(new ArrayList());
        this.imageGetter=null;
        this.avatarCache=new HashMap();
        this.activity=activity;
        this.imageGetter=new EmoticonImageGetter(this.activity, EmoticonImageGetter.SMALL_SCALE);
    }

    public MessageInfo getMessage(int position) {
        return (MessageInfo) this.messages.get(position);
    }

    /**
     * A linear scan under the list lock that returns the first non-separator message with the id.
     * Separators are skipped even when their id matches, and null is returned when nothing
     * matches.
     */
    public MessageInfo findMessageById(long id) {
        synchronized (this.messages) {
            Iterator iter = this.messages.iterator();
            while (iter.hasNext()) {
                MessageInfo message = (MessageInfo) iter.next();
                if ((message.isSeparator())
                        || (!Long.valueOf(id).equals(message.getId())))
                    continue;
                return message;
            }
            return null;
        }
    }

    /**
     * Calendar fields are used by number: 1 is YEAR, 2 is MONTH and 5 is DAY_OF_MONTH. A date on
     * today's calendar day gives the today string.
     */
    public String formatDate(Date date) {
        String str = null;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        if ((c1.get(1) == c2.get(1)) && (c1.get(2) == c2.get(2))
                && (c1.get(5) == c2.get(5)))
            str = this.activity.getResources().getString(R.string.today);
        else {
            // The date is moved one day forward and compared again. For example, a date on the 9th
            // checked on the 10th lands on today and gives yesterday. Only c2 is shifted; the
            // older-date branch formats the untouched date with the week format from mail
            // settings.
            c2.add(5, 1);
            if ((c1.get(1) == c2.get(1)) && (c1.get(2) == c2.get(2))
                    && (c1.get(5) == c2.get(5)))
                str = this.activity.getResources().getString(R.string.yesterday);
            else
                str = DateFormatHelper.formatDate(
                        date,
                        DubuMessengerApplication.getInstance().getMailSettings()
                                .getDateFormatInWeek());
        }
        return str;
    }

    /**
     * Fills a holder from one message and stores the position its listeners will read. It does
     * nothing when the message or the holder is null. Separator and notice messages fill only
     * their own view and stop. Every other message is treated as a MessageHolder, so the holder
     * passed in must be one. Text holders get plain or HTML text. Image holders get a bitmap, plus
     * progress or group state for their subclasses.
     */
    public void bindMessage(int position, MessageInfo message, MessageItemListener ctn) {
        System.currentTimeMillis();
        if ((message != null) && (ctn != null)) {
            ctn.position = position;
            if (message.isSeparator()) {
                // A separator message paired with any other holder leaves the row unchanged.
                if ((ctn instanceof SeparatorHolder))
                    ((SeparatorHolder) ctn).separatorView.setText(formatDate(message
                            .getTime()));
                return;
            }
            if (message.isNotifyGroup()) {
                if ((ctn instanceof NoticeHolder))
                    ((NoticeHolder) ctn).groupNameView.setText(Html
                            .fromHtml(message. getHtmlMessage()));
                return;
            }
            ((MessageHolder) ctn).timeView.setText("("
                    + DateFormatHelper.formatDate(
                    message.getTime(),
                    DubuMessengerApplication.getInstance().getMailSettings().getHourFormat())
                    + ")");
            // Name and avatar are set only when the message has contact info; otherwise a recycled
            // row keeps what it showed before.
            if (message.getContactInfo() != null) {
                ((MessageHolder) ctn).userNameView.setText(message.getContactInfo()
                        .getName());
                String key;
                // One's own messages are keyed by the stored user id and others by contact email,
                // so all rows from one sender share one cache entry.
                if (message.isMine()) {
                    key = DubuMessengerApplication.getDataStore(this.activity).userId;
                } else {
                    key = message.getContactInfo().getEmail();
                }
                if (this.avatarCache.containsKey(key)) {
                    MessengerUtils.setAvatarBitmap(this.activity,
                            ((MessageHolder) ctn).avatarImage, message.getContactInfo()
                                    .getAvatar(), (Bitmap) this.avatarCache.get(key));
                } else {
                    // On a cache miss the avatar thumbnail is loaded, with the default avatar
                    // drawable as fallback, and the result is passed to setAvatarBitmap either
                    // way.
                    Bitmap bitmap = MessengerUtils.loadAvatarThumbnail(this.activity, key);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                                R.drawable.icon_avatar);
                    }
                    // Only a non-null bitmap is cached, both here and in BitmapCache with first
                    // argument 1, so a failed decode is tried again on the next bind.
                    if (bitmap != null) {
                        this.avatarCache.put(key, bitmap);
                        BitmapCache.addBitmap(1, bitmap);
                    }
                    MessengerUtils.setAvatarBitmap(this.activity,
                            ((MessageHolder) ctn).avatarImage, message.getContactInfo()
                                    .getAvatar(), bitmap);
                }
            }
            Bitmap bitmap2;
            if ((ctn instanceof TextMessageHolder)) {
                TextMessageHolder itemholder = (TextMessageHolder) ctn;
                // Blank HTML falls back to the trimmed plain message, with null shown as empty.
                // Otherwise the HTML is parsed with emoticon images and its URL spans are
                // replaced. Link movement is then enabled so the spans respond to taps.
                if (StringUtils.isBlank(message.getHtmlMessage()))
                    itemholder.messageView.setText(StringUtils.trimToEmpty(message.getMessage()));
                else {
                    itemholder.messageView.setText(
                            MessengerUtils.replaceUrlSpans(
                                    Html.fromHtml(
                                            message.getHtmlMessage(),
                                            this.imageGetter,
                                            null)));
                    itemholder.messageView.setMovementMethod(LinkMovementMethod
                            .getInstance());
                }
                if ((ctn instanceof UnreadMessageHolder)) {
                    // getItemViewType gives type 3, the only type built with this holder, just
                    // when the unread count is above 0. Rows reached through getView therefore
                    // always pass this check.
                    if (message.getNumUnread() > 0) {
                        ((UnreadMessageHolder) ctn).unreadView.setText(""
                                + message.getNumUnread());
                    }
                } else if ((ctn instanceof SendingMessageHolder)) {
                    // the sending animation is started when the view is created
                }
            } else {
                // Every holder reaching this branch belongs to an image type: 4 to 7 or 9 to 11.
                // Separators, notices and null messages have already returned.
                ImageItemHolder itemholder = (ImageItemHolder) ctn;
                // The bitmap the reused image view is still showing is recycled before a new one
                // is set, so its pixel memory is released.
                if ((itemholder.image.getDrawable() instanceof BitmapDrawable)) {
                    bitmap2 = ((BitmapDrawable) itemholder.image.getDrawable())
                            .getBitmap();
                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }
                }
                Bitmap b = null;
                // A message without an image shows the icon for its file type, decoded from
                // resources. A message with one shows a thumbnail: read from the file path on API
                // level 19 and later, and from the image value on earlier levels.
                if (StringUtils.isBlank(message.getImage())) {
                    b = BitmapFactory.decodeResource(this.activity.getResources(),
                            MessengerUtils.getFileIconResId(this.activity, message.getPath()));
                    itemholder.image.setImageBitmap(b);
                    BitmapCache.addBitmap(1, b);
                } else {
                    if (Build.VERSION.SDK_INT >= 19) {
                        b = MessengerUtils.loadFileThumbnail(this.activity,
                                message.getPath());
                    } else {
                        b = MessengerUtils.getMediaThumbnail(this.activity,
                                message.getImage());
                    }
                    itemholder.image.setImageBitmap(b);
                    BitmapCache.addBitmap(1, b);
                }
                // Progress is a fraction scaled to percent and rounded up; for example, 0.423
                // becomes ceil(42.3) = 43.
                if ((ctn instanceof ProgressImageHolder)) {
                    ((ProgressBar) ((ProgressImageHolder)ctn).progressContainer
                            .findViewById(R.id.progress_bar)).setProgress((int) Math
                            .ceil(message.getProgress() * 100.0F));
                } else if ((ctn instanceof GroupSendHolder)) {
                    ((GroupSendHolder)ctn).groupFileLayout.setList(message
                            .getGroupProgressInfos());
                    ((GroupSendHolder)ctn).groupFileLayout.setMessageId(message.getId());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }
    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The screen scrolls to the end with setSelection(getCount()); after a data change the
        // list asks for the id at that position, one past the last row.
        if (position >= this.messages.size())
            return position;
        // Otherwise the row id is the message id.
        return ((MessageInfo) this.messages.get(position)).getId();
    }

    /**
     * Maps a message to one of 13 row types, used by getView to choose a layout and by isEnabled.
     * Null or separator gives 0, and a group notice gives 1. One's own images give 7 with a group
     * layout, else 6 on error, else 5 when progress is 0 or more, else 4. Others' images give 11
     * with receive buttons, else 10 when progress is 0 or more, else 9. One's own text gives 12
     * while delivery status is 0, else 3 with unread messages, else 2; others' text gives 8. For
     * example, one's own image at progress 0.5 with no error and no group layout is type 5.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        MessageInfo message = getMessage(position);
        if ((message == null) || (message.isSeparator())) {
            type = 0;
        } else if (message.isNotifyGroup()) {
            type = 1;
        } else if (message.isShowImage()) {
            if (message.isMine()) {
                if (message.isShowGroupLayout()) {
                    type = 7;
                } else if (message.isShowError()) {
                    type = 6;
                } else if (message.getProgress() >= 0.0F) {
                    type = 5;
                } else {
                    type = 4;
                }
            } else {
                if (message.isShowReceiveButtons()) {
                    type = 11;
                } else if (message.getProgress() >= 0.0F)
                    type = 10;
                else {
                    type = 9;
                }
            }
        } else if (message.isMine()) {
            if (message.getDeliveryStatus() == 0)
                type = 12;
            else if (message.getNumUnread() > 0)
                type = 3;
            else {
                type = 2;
            }
        } else
            type = 8;
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            MessageInfo message = getMessage(position);
            int type = getItemViewType(position);
            Object tag = null;
            // A convert view is reused only when its tag holder fits the type: the right holder
            // class by instanceof and, for message rows, the right kind (0 mine, 1 others). Types
            // 4 and 9 compare the exact class, because the progress, request and group holders
            // also extend ImageItemHolder. Any mismatch falls through to inflating a new row.
            if (convertView != null) {
                view = convertView;
                tag = convertView.getTag();
                if ((type == 0) && ((tag instanceof SeparatorHolder))
                        || ((type == 1) && ((tag instanceof NoticeHolder)))
                        || ((type == 3)
                        && ((tag instanceof UnreadMessageHolder)) && (((TextMessageHolder) convertView
                        .getTag()).kind == 0))
                        || ((type == 12)
                        && ((tag instanceof SendingMessageHolder)) && (((TextMessageHolder) convertView
                        .getTag()).kind == 0))
                        || ((type == 2) && ((tag instanceof TextMessageHolder)) && (((TextMessageHolder) tag).kind == 0))
                        || ((type == 8) && ((tag instanceof TextMessageHolder)) && (((TextMessageHolder) tag).kind == 1))
                        || ((type == 5)
                        && ((tag instanceof ProgressImageHolder)) && (((ImageItemHolder) convertView
                        .getTag()).kind == 0))
                        || ((type == 10)
                        && ((tag instanceof ProgressImageHolder)) && (((ImageItemHolder) convertView
                        .getTag()).kind == 1))
                        || ((type == 6)
                        && ((tag instanceof RequestImageHolder)) && (((ImageItemHolder) convertView
                        .getTag()).kind == 0))
                        || ((type == 11)
                        && ((tag instanceof RequestImageHolder)) && (((ImageItemHolder) convertView
                        .getTag()).kind == 1))
                        || ((type == 7) && ((tag instanceof GroupSendHolder)) && (((ImageItemHolder) convertView
                        .getTag()).kind == 0))
                        || ((type == 4)
                        && (tag.getClass().equals(ImageItemHolder.class)) && (((ImageItemHolder) tag).kind == 0))
                        || ((type == 9) && (tag.getClass()
                        .equals(ImageItemHolder.class)) && (((ImageItemHolder) tag).kind == 1))) {
                    // The nested conditional only casts the tag to its own class; bindMessage
                    // receives the same holder object either way.
                    bindMessage(
                            position,
                            message,
                            (convertView.getTag() instanceof SeparatorHolder ? (SeparatorHolder) tag
                                    : (convertView.getTag() instanceof NoticeHolder ? (NoticeHolder) tag
                                    : (convertView.getTag() instanceof UnreadMessageHolder ? (UnreadMessageHolder) tag
                                    : (convertView
                                    .getTag() instanceof SendingMessageHolder ? (SendingMessageHolder) tag
                                    : (convertView
                                    .getTag() instanceof TextMessageHolder ? (TextMessageHolder) tag
                                    : (convertView
                                    .getTag() instanceof ProgressImageHolder ? (ProgressImageHolder) tag
                                    : (convertView
                                    .getTag() instanceof RequestImageHolder ? (RequestImageHolder) tag
                                    : (convertView
                                    .getTag() instanceof GroupSendHolder ? (GroupSendHolder) tag
                                    : (convertView
                                    .getTag() instanceof ImageItemHolder ? (ImageItemHolder) tag
                                    : null))))))))));
                    return view;
                }
            }
            // No reusable view: inflate the layout for the type and build its holder. The holder's
            // kind (0 mine, 1 others) is what the reuse check reads later.
            MessageItemListener itemHolder;
            if (type == 0) {
                view = this.activity.getLayoutInflater().inflate(R.layout.chat_list_item_separator,
                        parent, false);
                SeparatorHolder separatorHolder = new SeparatorHolder(this);
                separatorHolder.separatorView = ((TextView) view.findViewById(R.id.chat_separator));
                itemHolder = separatorHolder;
            } else if (type == 1) {
                LayoutInflater inflater = this.activity.getLayoutInflater();
                view = inflater.inflate(R.layout.chat_list_item_notice, parent, false);
                NoticeHolder noticeHolder = new NoticeHolder(this);
                noticeHolder.groupContainer = ((LinearLayout) view.findViewById(R.id.notify_chatgroup_ll));
                noticeHolder.groupNameView = ((TextView) view.findViewById(R.id.chatgroup_name));
                itemHolder = noticeHolder;
            } else {
                if ((type == 2) || (type == 8) || (type == 3)
                        || (type == 12)) {
                    // Text types share one branch because every text layout has a
                    // chat_item_message view, which is looked up after the layout is chosen.
                    LayoutInflater inflater = this.activity.getLayoutInflater();
                    if (type == 2) {
                        view = inflater.inflate(R.layout.chat_list_item_mine_message_text, parent, false);
                        itemHolder = new TextMessageHolder(this, 0);
                    } else if (type == 3) {
                        view = inflater
                                .inflate(R.layout.chat_list_item_mine_message_text_has_beside, parent, false);
                        itemHolder = new UnreadMessageHolder(this, 0);
                        ((UnreadMessageHolder) itemHolder).unreadView = ((TextView) view
                                .findViewById(R.id.chat_item_unread));
                    } else if (type == 12) {
                        view = inflater.inflate(R.layout.chat_list_item_mine_message_sending,
                                parent, false);
                        itemHolder = new SendingMessageHolder(this, 0);
                        ((SendingMessageHolder) itemHolder).sendingIcon = ((ImageView) view
                                .findViewById(R.id.chat_item_sending));
                        ((SendingMessageHolder) itemHolder).startAnimation();
                    } else if (type == 8) {
                        view = inflater.inflate(R.layout.chat_list_item_others_message_text, parent,
                                false);
                        itemHolder = new TextMessageHolder(this, 1);
                    } else {
                        itemHolder = null;
                    }
                    ((TextMessageHolder) itemHolder).messageView = ((TextView) view
                            .findViewById(R.id.chat_item_message));
                } else {
                    if (type == 4) {
                        view = this.activity.getLayoutInflater()
                                .inflate(R.layout.chat_list_item_mine_image, parent, false);
                        itemHolder = new ImageItemHolder(this, 0);
                    } else if (type == 5) {
                        view = this.activity
                                .getLayoutInflater().inflate(
                                        R.layout.chat_list_item_mine_image_has_beside_progress, parent,
                                        false);
                        ProgressImageHolder progressHolder = new ProgressImageHolder(this, 0);
                        progressHolder.progressContainer = ((LinearLayout) view
                                .findViewById(R.id.progress_bar_ctn));
                        progressHolder.cancelButton = ((ImageView) view
                                .findViewById(R.id.cancel_btn));
                        itemHolder = progressHolder;
                    } else if (type == 6) {
                        view = this.activity
                                .getLayoutInflater().inflate(
                                        R.layout.chat_list_item_mine_image_has_beside_request, parent,
                                        false);
                        RequestImageHolder requestHolder = new RequestImageHolder(this, 0);
                        requestHolder.requestContainer = ((LinearLayout) view
                                .findViewById(R.id.request_ctn));
                        itemHolder = requestHolder;
                    } else if (type == 7) {
                        view = this.activity
                                .getLayoutInflater().inflate(
                                        R.layout.chat_list_item_mine_image_has_group_send, parent, false);
                        GroupSendHolder groupHolder = new GroupSendHolder(this);
                        groupHolder.groupFileLayout = ((GroupSendFileLayout) view
                                .findViewById(R.id.chat_item_group_file_layout));
                        itemHolder = groupHolder;
                    } else if (type == 9) {
                        view = this.activity.getLayoutInflater().inflate(R.layout.chat_list_item_others_image, parent, false);
                        itemHolder = new ImageItemHolder(this, 1);
                    } else if (type == 10) {
                        view = this.activity
                                .getLayoutInflater().inflate(
                                        R.layout.chat_list_item_others_image_has_beside_progress, parent,
                                        false);
                        ProgressImageHolder progressHolder = new ProgressImageHolder(this, 1);
                        progressHolder.progressContainer = ((LinearLayout) view
                                .findViewById(R.id.progress_bar_ctn));
                        progressHolder.cancelButton = ((ImageView) view
                                .findViewById(R.id.cancel_btn));
                        itemHolder = progressHolder;
                    } else if (type == 11) {
                        view = this.activity
                                .getLayoutInflater().inflate(
                                        R.layout.chat_list_item_others_image_has_beside_request, parent,
                                        false);
                        RequestImageHolder requestHolder = new RequestImageHolder(
                                this, 1);
                        requestHolder.requestContainer = ((LinearLayout) view
                                .findViewById(R.id.request_ctn));
                        itemHolder = requestHolder;
                    } else {
                        itemHolder = null;
                    }
                    ((ImageItemHolder) itemHolder).image = (ImageView) view
                            .findViewById(R.id.chat_item_image);
                    ((ImageItemHolder) itemHolder).image.setOnClickListener(itemHolder);
                }
                // Every type other than 0 and 1 reaches this point, so its holder must be a
                // MessageHolder. Its layout must contain chat_layout, with the avatar, user name
                // and time views inside it.
                MessageHolder messageHolder = (MessageHolder) itemHolder;
                messageHolder.chatLayout = ((RelativeLayout) view.findViewById(R.id.chat_layout));
                messageHolder.avatarImage = ((ImageView) messageHolder.chatLayout
                        .findViewById(R.id.chat_item_avatar_img));
                messageHolder.avatarImage.setOnClickListener(itemHolder);
                messageHolder.userNameView = ((TextView) messageHolder.chatLayout
                        .findViewById(R.id.chat_item_user_name));
                messageHolder.timeView = ((TextView) messageHolder.chatLayout
                        .findViewById(R.id.chat_item_time));
                messageHolder.besideLayout = ((FrameLayout) messageHolder.chatLayout
                        .findViewById(R.id.chat_item_beside_layout));
                // Only layouts with a beside area get its click handler, through which the
                // request, accept and cancel dialogs are opened.
                if (messageHolder.besideLayout != null) {
                    messageHolder.besideLayout.setOnClickListener(itemHolder);
                }
            }

            // The holder is stored in the tag before binding, so a later getView can find it and
            // reuse this view.
            view.setTag(itemHolder);
            bindMessage(position, message, itemHolder);
            return view;
        } catch (Exception e) {
            // Any failure while building or binding is logged here. A view that already exists,
            // even if partly bound, is still returned below.
            Log.e("MESSAGE LIST ADAPTER", "", e);
            // nothing to show: the list cannot take a null row
            if (view == null)
                throw new RuntimeException(e);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 12, because the list keeps one
        // recycle pool per type index.
        return 13;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enable;
        // Only text rows (types 2, 3, 8 and 12) are enabled. Separators, notices and image rows
        // are disabled, so the list's item click and selection apply only to text rows.
        int type = getItemViewType(position);
        if ((type == 2) || (type == 8) || (type == 3)
                || (type == 12)) {
            enable = true;
        } else {
            enable = false;
        }
        return enable;
    }
}
