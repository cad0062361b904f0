/*
 * Animation listener that finishes a slide-in. When the fill-after translate ends, it swaps in a
 * no-op animation and moves the view by margins to the same place, so the view's real bounds match
 * what is drawn. configure must be called with the display and view before the animation ends.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlideAnimationListener implements Animation.AnimationListener {

	private View view;
	private Context context;
	private Display display;
	private float offset;
	private long duration;
	private View targetView;
	private FrameLayout.LayoutParams layoutParams;
	private TranslateAnimation animation = new TranslateAnimation(
			0, 0, 0, 0);

	public void configure(Display display, Context context, View view, View targetView, float offset, long duration) {
		this.display = display;
		this.context = context;
		this.view = view;
		this.targetView = targetView;
		this.offset = offset;
		this.duration = duration;
	}

	public void onAnimationEnd(Animation endedAnimation) {
		// replace the filled animation with one that changes nothing and
		// move the view to its slid-out position by margins so that it can be pressed
		animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(1);
		view.startAnimation(animation);
		// The margins mirror slideIn's shift. With a 1000 px wide display, left is 800 and right
		// is -800, so the view keeps its width but sits 800 px to the right.
		int leftMargin = (int) (display.getWidth() * 0.80f);
		int rightMargin = (int) (display.getWidth() * 0.80f * -1);
		layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
		view.setLayoutParams(layoutParams);
	}

	public void onAnimationRepeat(Animation animation) {
		Log.i("translate", "repeat count: " + animation.getRepeatCount());
	}

	public void onAnimationStart(Animation animation) {

	}

}
