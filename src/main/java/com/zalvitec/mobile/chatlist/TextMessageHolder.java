/*
 * Message holder that adds the text view bindMessage fills with plain or HTML message text; kind
 * records the side.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.TextView;

public class TextMessageHolder extends MessageHolder {
    public TextMessageHolder(MessageListAdapter adapter, int kind){
        super(adapter);
        this.kind = kind;
    }

    public TextView messageView;
}
