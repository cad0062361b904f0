package com.zalvitec.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that calls its {@link OnRefreshListener} when it is pulled down past its top and
 * released. While pulling and refreshing, the rows move down by a gap in which a spinner is drawn;
 * {@link #onRefreshComplete()} closes the gap. No header row is added, so adapter positions are
 * the list positions.
 */
public class PullToRefreshListView extends ListView {

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean lockScrollWhileRefreshing = true;
	private boolean pulling;
	private float startY;
	private int gap;
	private final int refreshHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setColor(0xFF888888);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * When locked (the default), the list does not scroll while a refresh is running.
	 */
	public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
		this.lockScrollWhileRefreshing = lockScrollWhileRefreshing;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setGap(0);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setGap(int newGap) {
		setPadding(getPaddingLeft(), getPaddingTop() - gap + newGap, getPaddingRight(), getPaddingBottom());
		gap = newGap;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing && lockScrollWhileRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			if (!refreshing && dy > 0 && (pulling || isAtTop())) {
				if (!pulling) {
					// the list stops tracking this gesture (no click, no long click)
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setGap((int) (dy / 2));
				return true;
			}
			if (pulling) {
				pulling = false;
				setGap(0);
			}
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && gap >= refreshHeight) {
					refreshing = true;
					setGap(refreshHeight);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				} else {
					setGap(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (gap > 0) {
			float radius = Math.min(gap, refreshHeight) / 4f;
			float cx = getWidth() / 2f;
			float cy = gap / 2f;
			arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
			if (refreshing) {
				float start = (System.currentTimeMillis() % 1000) * 0.36f;
				canvas.drawArc(arc, start, 270, false, paint);
				postInvalidateDelayed(16);
			} else {
				canvas.drawArc(arc, -90, 360f * Math.min(gap, refreshHeight) / refreshHeight, false, paint);
			}
		}
	}
}
