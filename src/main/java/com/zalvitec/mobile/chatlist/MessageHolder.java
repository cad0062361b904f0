/*
 * Adds the views shared by all user message rows: time, avatar, user name, the chat layout holding
 * them, and the beside area, which getView checks for null because a layout may lack it.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageHolder extends MessageItemListener {
    public MessageHolder(MessageListAdapter adapter){
        super(adapter);
    }

    public TextView timeView;
    public ImageView avatarImage;
    public TextView userNameView;
    public RelativeLayout chatLayout;
    public FrameLayout besideLayout;
}
