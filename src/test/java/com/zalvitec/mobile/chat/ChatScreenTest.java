package com.zalvitec.mobile.chat;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	/** Job 1: the newest 20 rows show, a pull at the top adds the older ones, the chat's incoming rows are marked read. */
	@Test
	public void opensChatWithHistoryPagesAndMarksRead() throws Exception {
		ServiceController<DubuMessengerService> service = ChatScreen.connect(Xmpp.BOB);
		ContentResolver resolver = service.get().getContentResolver();
		long day = System.currentTimeMillis() - 3600000L;
		for (int i = 0; i < 25; i++)
			ChatScreen.store(resolver, "history " + i, i % 2, day + i * 1000L, i % 2);

		MessengerManagerActivity screen = ChatScreen.open(Xmpp.BOB).get();
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 20);
		assertEquals("history 5", ChatScreen.texts(screen).get(0));
		assertEquals("history 24", ChatScreen.texts(screen).get(19));
		assertEquals(0, unread(resolver));

		ListView list = ChatScreen.list(screen);
		list.setSelection(0);
		pull(list);
		Xmpp.waitFor(() -> ChatScreen.texts(screen).size() == 25);
		assertEquals("history 0", ChatScreen.texts(screen).get(0));
		service.destroy();
		ChatScreen.mail.stop();
	}

	/** Drags the list down from its top by 300 px and lets go. */
	static void pull(ListView list) throws Exception {
		Xmpp.waitFor(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
	}

	/** Incoming rows of the chat with bob still unread. */
	static int unread(ContentResolver resolver) {
		try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "conv=? AND from_me=0 AND read=0",
				new String[] { Xmpp.BOB }, null)) {
			return c.getCount();
		}
	}
}
