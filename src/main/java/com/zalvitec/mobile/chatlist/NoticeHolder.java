/*
 * Holder for group notice rows, with kind 3; bindMessage writes the parsed HTML notice into
 * groupNameView.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeHolder extends MessageItemListener {
    public NoticeHolder(MessageListAdapter adapter){
        super(adapter);
        this.kind = 3;
    }
    public LinearLayout groupContainer;
    public TextView groupNameView;
}
