/*
 * Text holder for one's own messages still being delivered; startAnimation needs sendingIcon to be
 * set first and runs the animation later, from the view's queue.
 */
package com.zalvitec.mobile.chatlist;

import android.widget.ImageView;

public class SendingMessageHolder extends TextMessageHolder {
    public SendingMessageHolder(MessageListAdapter adapter, int kind){
        super(adapter, kind);
    }
    public ImageView sendingIcon;
    public void startAnimation() {
        this.sendingIcon.post(new AnimationStarter(this));
    }
}
