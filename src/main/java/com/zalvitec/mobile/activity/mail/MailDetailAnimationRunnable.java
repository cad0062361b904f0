/*
 * Starts the frame animation it was built with when run, so a caller can post the start to a view
 * or handler queue.
 */
package com.zalvitec.mobile.activity.mail;

import android.graphics.drawable.AnimationDrawable;

class MailDetailAnimationRunnable implements Runnable {

	private final AnimationDrawable frameAnimation;
	final MailListController controller;
	
	MailDetailAnimationRunnable(final MailListController controller, final AnimationDrawable animation) {
		this.controller = controller;
		this.frameAnimation = animation;
	}
	
	@Override
	public void run() {
		frameAnimation.start();
	}
	
}
