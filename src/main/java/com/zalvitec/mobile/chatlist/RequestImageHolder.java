/*
 * Image holder for rows whose beside area has a request container, which the click handler uses to
 * choose a dialog.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.LinearLayout;

public class RequestImageHolder extends ImageItemHolder {
    public RequestImageHolder(MessageListAdapter adapter, int kind) {
        super(adapter, kind);
    }
    public LinearLayout requestContainer;
}
