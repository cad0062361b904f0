/*
 * Message holder that adds the image view of a picture or file row; the two-argument constructor
 * also records the row's kind.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.ImageView;

public class ImageItemHolder extends MessageHolder {
    public ImageView image;
    public ImageItemHolder(MessageListAdapter adapter) {
        super(adapter);
    }

    public ImageItemHolder(MessageListAdapter adapter, int kind) {
        super(adapter);
        this.kind = kind;
    }
}
