/*
 * Image holder for transfer rows: getView fills progressContainer and cancelButton, and
 * bindMessage sets the progress bar inside progressContainer.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class ProgressImageHolder extends ImageItemHolder {
    public ProgressImageHolder(MessageListAdapter adapter, int kind) {
        super(adapter, kind);
    }
    public LinearLayout progressContainer;
    public ImageView cancelButton;
}
