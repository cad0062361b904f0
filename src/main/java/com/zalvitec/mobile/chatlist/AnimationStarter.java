/*
 * Starts the frame animation that is the background of a sending holder's icon, once the posted
 * runnable is run on the view's thread.
 */
package com.zalvitec.mobile.chatlist;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable {
    private final SendingMessageHolder holder;

    AnimationStarter(SendingMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ((AnimationDrawable)this.holder.sendingIcon.getBackground()).start();
    }
}
