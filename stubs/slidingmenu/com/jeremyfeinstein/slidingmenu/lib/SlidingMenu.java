// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
// registry serves. Own code, written from the app's callers (MailManagerActivity, SlidingMenuSetupTask,
// MailBoxListController, the open/close listeners); only the members they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A drawer: the menu lies behind the activity's content, which slides aside to uncover it (by
 * toggle() or by dragging the content sideways) and slides back to cover it.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu opens from the left edge. */
	public static final int LEFT = 0;
	/** The content can be dragged from anywhere on it to open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity slides the activity's content view (below its window decor). */
	public static final int SLIDING_CONTENT = 1;

	private static final int SLIDE_MILLIS = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	/** How far the content is moved aside, from 0 (closed) to getMenuWidth() (open). */
	private int position;
	private ValueAnimator animator;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/** The width of content left in sight when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the menu is darkened while it is covered (0 none, 1 black), fading as it opens. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		invalidate();
	}

	/**
	 * Moves the activity's content views into the sliding part and puts this view in their place.
	 * slideStyle is SLIDING_CONTENT, the one style the app uses.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			above.addView(child);
		}
		// The sliding content needs the window's background, or the menu shows through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Opens the menu when it is closed, closes it when it is open. */
	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	/** Slides to the open or closed place; the listener is told when the state changes. */
	private void setMenuShowing(boolean showing) {
		boolean changed = showing != menuShowing;
		menuShowing = showing;
		slideTo(showing ? getMenuWidth() : 0);
		if (changed && showing && openListener != null) {
			openListener.onOpen();
		} else if (changed && !showing && closeListener != null) {
			closeListener.onClose();
		}
	}

	private void slideTo(int target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(position, target);
		animator.setDuration(SLIDE_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPosition((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setPosition(int position) {
		this.position = position;
		above.setTranslationX(mode == LEFT ? position : -position);
		behind.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		lp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging && (animator == null || !animator.isRunning())) {
			setPosition(menuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		int menuWidth = getMenuWidth();
		if (child == behind && fadeDegree > 0 && menuWidth > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1f - position / (float) menuWidth)));
			canvas.drawRect(behind.getLeft(), 0, behind.getRight(), getHeight(), fadePaint);
		}
		return more;
	}

	/** Whether x lies on the part of the content left in sight beside the open menu. */
	private boolean onContent(float x) {
		return mode == LEFT ? x >= position : x <= getWidth() - position;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While the menu is open the content takes no touches of its own: a tap closes the menu.
			return menuShowing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return dragging;
		}
	}

	/** A sideways move past the touch slop, towards closing, or towards opening when allowed. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			boolean opening = mode == LEFT ? dx > 0 : dx < 0;
			dragging = opening ? !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN
					: menuShowing;
			if (dragging) {
				if (animator != null) {
					animator.cancel();
				}
				lastX = ev.getX();
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startsDrag(ev)) {
				float dx = ev.getX() - lastX;
				lastX = ev.getX();
				int moved = position + (int) (mode == LEFT ? dx : -dx);
				setPosition(Math.max(0, Math.min(getMenuWidth(), moved)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				setMenuShowing(position > getMenuWidth() / 2);
			} else if (menuShowing && onContent(ev.getX())) {
				setMenuShowing(false);
			}
			return true;
		default:
			return true;
		}
	}
}
