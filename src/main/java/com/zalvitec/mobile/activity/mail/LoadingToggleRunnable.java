package com.zalvitec.mobile.activity.mail;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows or hides the list's loading layout and starts or stops its animation.
 */
class LoadingToggleRunnable implements Runnable {

	final MailListController controller;
	private final ImageView imageView;
	private final boolean show;

	LoadingToggleRunnable(MailListController controller, ImageView imageView, boolean show) {
		this.controller = controller;
		this.imageView = imageView;
		this.show = show;
	}

	@Override
	public void run() {
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		if (show) {
			controller.loadingLayout.setVisibility(View.VISIBLE);
			animation.start();
		} else {
			animation.stop();
			controller.loadingLayout.setVisibility(View.GONE);
		}
	}
}
