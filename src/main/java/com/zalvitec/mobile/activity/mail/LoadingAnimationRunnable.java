/*
 * Starts the frame animation it was built with when run; the controller posts it to the loading
 * image's queue after stopping the animation and switching visibility.
 */
package com.zalvitec.mobile.activity.mail;

import android.graphics.drawable.AnimationDrawable;

class LoadingAnimationRunnable implements Runnable {

	private final AnimationDrawable frameAnimation;
	final MailBoxListController controller;
	
	LoadingAnimationRunnable(final MailBoxListController controller, final AnimationDrawable animation) {
		this.controller = controller;
		this.frameAnimation = animation;
	}
	
	@Override
	public void run() {
		frameAnimation.start();
	}

}
