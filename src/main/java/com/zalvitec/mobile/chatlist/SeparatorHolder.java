/*
 * Holder for date separator rows, with kind 2; bindMessage writes today, yesterday or a formatted
 * date into separatorView.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.TextView;

public class SeparatorHolder extends MessageItemListener {
    public SeparatorHolder(MessageListAdapter adapter){
        super(adapter);
        this.kind = 2;
    }

    public TextView separatorView;
}
