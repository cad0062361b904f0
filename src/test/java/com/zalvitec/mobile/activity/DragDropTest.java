package com.zalvitec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvitec.mobile.database2.SqliteDatabaseManager;
import com.zalvitec.mobile.messenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

	static void touch(View view, int action, int x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now - 50, now, action, x, 100, 0));
	}

	static int leftMargin(View view) {
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
	}

	@Test
	public void dragSlidesTheLayoutOpenAndClosed() {
		DragDropActivity screen = Robolectric.buildActivity(DragDropActivity.class).setup().get();
		View layout = screen.findViewById(R.id.layoutToMove);
		DragDropActivity.isAnimating = false;

		touch(layout, MotionEvent.ACTION_DOWN, 10);
		touch(layout, MotionEvent.ACTION_MOVE, 100);
		assertEquals(90, leftMargin(layout));
		touch(layout, MotionEvent.ACTION_UP, 150);
		assertTrue(DragDropActivity.isAnimating);
		assertNotNull(layout.getAnimation());

		touch(layout, MotionEvent.ACTION_DOWN, 150);
		touch(layout, MotionEvent.ACTION_MOVE, 100);
		touch(layout, MotionEvent.ACTION_UP, 50);
		assertFalse(DragDropActivity.isAnimating);
		assertEquals(-3, leftMargin(layout));
	}

	@Test
	public void dbBaseScreenOpensTheSharedDatabase() {
		new SqliteDatabaseManager(RuntimeEnvironment.getApplication(), null, "zalvitec.db").stop();
		RuntimeEnvironment.getApplication().deleteDatabase("zalvitec.db");
		Robolectric.buildActivity(ManageDBBaseListActivity.class).setup();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("zalvitec.db").exists());
	}
}
