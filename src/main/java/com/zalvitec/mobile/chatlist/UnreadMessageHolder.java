/*
 * Text holder for one's own messages with unread messages; bindMessage writes the count into
 * unreadView.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.TextView;

public class UnreadMessageHolder extends TextMessageHolder {
    public UnreadMessageHolder(MessageListAdapter adapter, int kind){
        super(adapter, kind);
    }
    public TextView unreadView;
}
