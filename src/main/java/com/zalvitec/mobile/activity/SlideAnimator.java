/*
 * Static helpers that slide a view right by 80% of the display width and back again. slideIn
 * caches the display and lets SlideAnimationListener turn the end position into margins. slideOut
 * reuses that cached display, so slideIn must run first.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlideAnimator {

	private static Display display;
	private static SlideAnimationListener listener = new SlideAnimationListener();

	public static void slideIn(Context context, View view, View targetView, float offset, long duration) {
		long slideDuration = 500;
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// The duration is capped at 500 ms: 800 gives 500, and 300 stays 300.
		if (duration <= slideDuration) {
			slideDuration = duration;
		}
		float shift = display.getWidth() * .80f;
		TranslateAnimation slideLeftAnimation = new TranslateAnimation(offset, shift, 0, 0);
		slideLeftAnimation.setDuration(slideDuration);
		// Fill-after keeps the view drawn at the shifted spot until the listener replaces the
		// transform with margins.
		slideLeftAnimation.setFillEnabled(true);
		slideLeftAnimation.setFillAfter(true);

		view.startAnimation(slideLeftAnimation);

		listener.configure(display, context, view, targetView, offset, slideDuration);

		slideLeftAnimation.setAnimationListener(listener);
	}

	public static void slideOut(Context context, View view, View targetView, float offset, long duration) {
		int shift = (int) (display.getWidth() * .80f);
		long slideOutDuration = 500;
		if (duration <= slideOutDuration) {
			slideOutDuration = duration;
		}
		TranslateAnimation slideLeftAnimation = new TranslateAnimation(offset, 0, 0,
				0);
		slideLeftAnimation.setDuration(slideOutDuration);

		view.startAnimation(slideLeftAnimation);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		// The margins are reset at once, while the animation plays from offset back to 0.
		layoutParams.setMargins(-3, 0, 0, 0);
		view.setLayoutParams(layoutParams);
	}

}
