/*
 * Lets the user drag layoutToMove sideways and then slides it open or closed. onTouch classifies
 * each gesture as horizontal or vertical on its first move. While a horizontal drag lasts, it
 * shifts the view's left margin. On release it hands off to animateOpen or animateClose, which
 * call SlideAnimator. Non-horizontal gestures on the mail list are passed to that view, and the
 * static isAnimating flag decides which animation may run.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalvitec.mobile.messenger.R;

public class DragDropActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * animateOpen only acts while this is false and sets it; animateClose only acts while it is
	 * true and clears it. A second open without a close in between is therefore ignored, and being
	 * static the state is shared by every instance.
	 */
	public static boolean isAnimating = false;
	private static int STATE_IDLE = -1; // neither horizontal nor vertical scroll
	private static int STATE_HORIZONTAL = 1; // horizontal scroll
	private static int STATE_VERTICAL = 2; // vertical scroll
	// root view of the page
	View backgroundView;

	// where we started the drag
	private int downX;
	private int downY;
	// where we ended the drag
	private int upX;
	private float lastX;
	private long downTime;
	private long lastEventTime;
	private boolean isSwiping; // true if we are dragging the layout

	private View layoutToMove;

	private int dragLimit; // ~80% of the window width
	// keep track of if this is a horizontal or vertical gesture
	private int gestureState = STATE_IDLE;
	private String logTag = "Drag Drop";
	private FrameLayout.LayoutParams movedLayoutParams = null;

	public void animateOpen(float startX, long duration) {
		if (!isAnimating) {
			isAnimating = true;
			SlideAnimator.slideIn(this, layoutToMove, backgroundView, startX,
					duration);
		}

	}

	/* animate the layout closed */

	public void animateClose(float startX, long duration) {

		if (isAnimating) {
			isAnimating = false;
			SlideAnimator.slideOut(this, layoutToMove, backgroundView, startX,
					duration);
		}

	}

	public void onClick(View v) {
		Log.i(logTag, "click on " + v.getId());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_drop_frame);
		// get wrapper for the top level drawer items
		layoutToMove = findViewById(R.id.layoutToMove);
		layoutToMove.setOnTouchListener(this);

		// limit the drag to 80% of the screen width
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// For example, a 1080 px wide display gives a limit of 864 px; the left margin of
		// layoutToMove is kept between 0 and this value while dragging.
		dragLimit = (int) (display.getWidth() * .8f);
	}

	public boolean onTouch(View v, MotionEvent event) {

		int currentX = (int) event.getRawX();
		int currentY = (int) event.getRawY();
		lastEventTime = System.currentTimeMillis();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = currentX;
			downY = currentY;
			downTime = System.currentTimeMillis();
			lastX = event.getRawX();
			isSwiping = true;
			gestureState = STATE_IDLE;
			// Touches on the mail list are also fed to the list itself, so its own touch handling
			// receives the down event that starts the gesture.
			if (v.getId() == R.id.mail_list) {
				v.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			upX = currentX;
			if (gestureState == STATE_HORIZONTAL) {
				if (isSwiping) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutToMove
							.getLayoutParams();

					long t = lastEventTime - downTime;
					float v2 = Math.abs(currentX - downX);
					// Duration scales the drag speed to the distance still left before dragLimit.
					// With 200 ms for a 100 px drag and a limit of 800 px, that is 200 / 100 = 2
					// ms per pixel times 700 px, giving 1400 ms.
					double duration = Math.abs((double) (t / v2) * ((int) (dragLimit - v2)));
					float x = lp.leftMargin;

					if (((currentX - lastX) + x > 0 && (currentX - lastX) + x < dragLimit)
							|| downX < dragLimit || downX > (dragLimit / 2)) {

						// The direction comes from the whole gesture: ending right of the down
						// point opens, and anything else, including no horizontal change, closes.
						if (upX > downX) {
							animateOpen(x, (long) duration);
						} else {
							animateClose(x, (long) duration);
						}
						lp.leftMargin = -3;
						layoutToMove.setLayoutParams(lp);

					}

				}
			} else {
				if (v.getId() == R.id.mail_list) {
					v.onTouchEvent(event);
				}
			}
			gestureState = STATE_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:

			if (gestureState == STATE_IDLE) {

				int dY = (int) event.getRawY() - downY;
				int dX = (int) event.getRawX() - downX;
				// The first move fixes the type for the whole gesture. It is vertical only when
				// the Y distance from the down point is strictly larger, so a move of 10 px each
				// way counts as horizontal.
				if (Math.abs(dY) > Math.abs(dX)) {
					gestureState = STATE_VERTICAL;
				} else {
					gestureState = STATE_HORIZONTAL;
				}
			}

			if (gestureState == STATE_HORIZONTAL) {

				movedLayoutParams = (FrameLayout.LayoutParams) layoutToMove
						.getLayoutParams();
				float tmpX = movedLayoutParams.leftMargin;

				Log.i(logTag, "on move");
				// The margin moves by the distance since the last step; a step that would take it
				// below 0 or past dragLimit is dropped rather than clamped.
				float tmp = currentX - lastX;
				if (event.getRawX() < dragLimit || downX < dragLimit) {

					// if new left margin is a valid position
					if (((tmpX + tmp) >= 0) && (tmpX + tmp) <= dragLimit) {

						// current margin plus (rawX - last rawX)
						int right = (int) (tmpX + (currentX - lastX));
						Log.i(logTag, "new width: " + right);

						FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
								layoutToMove.getWidth(),
								layoutToMove.getHeight());
						lParams.gravity = Gravity.TOP;

						lParams.leftMargin = right;
						layoutToMove.bringToFront();
						layoutToMove.setLayoutParams(lParams);

						lastX = currentX;

					} else {
						// lastX advances even when the step is dropped, so the rejected distance
						// is not carried into the next step.
						lastX = currentX;
					}
					isSwiping = true;

				} else {
					// Once both the finger and the down point are at or past dragLimit, the drag
					// stops counting as a swipe, and the release then starts no animation.
					isSwiping = false;

				}

			} else {
				if (v.getId() == R.id.mail_list) {
					v.onTouchEvent(event);
				}

			}

			break;
		}

		return true;
	}

}
