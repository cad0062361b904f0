/*
 * A FrameLayout that plays an optional entry animation when it becomes VISIBLE and an optional
 * exit animation when it becomes INVISIBLE or GONE; the setters must supply each animation before
 * the change.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class DubuAnimationControl extends FrameLayout {
	private Animation inAnimation;
	private Animation outAnimation;
	
	public DubuAnimationControl(Context context) {
		super(context);
	}

	public DubuAnimationControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The animations run only on a real change, so setting the same visibility again does not
		// replay them. The new state is always passed to the superclass afterwards.
		if (getVisibility() != visibility) {
			if (visibility == View.VISIBLE) {
				if (inAnimation != null) {
					startAnimation(inAnimation);
				}
			} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
				if (outAnimation != null) {
					startAnimation(outAnimation);
				}
			}
		}
		
		super.setVisibility(visibility);
	}

}
