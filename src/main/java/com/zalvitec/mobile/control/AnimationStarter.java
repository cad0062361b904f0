/*
 * Starts a frame animation when run; LoadingDialog posts it to the loading image, so the start
 * waits until that view's queue runs it.
 */
package com.zalvitec.mobile.control;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable {
    private final AnimationDrawable animation;
	final LoadingDialog owner;

    AnimationStarter(LoadingDialog loadingDialog, AnimationDrawable mAnimation) {
    	owner = loadingDialog;
        animation = mAnimation;
    }
    public void run() {
        animation.start();
    }
}
