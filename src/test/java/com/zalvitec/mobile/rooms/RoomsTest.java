package com.zalvitec.mobile.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/** Job 1: adding carol to the chat with bob creates and configures a room, both are invited and join; groups_chat holds them. */
	@Test
	public void addingAContactToAChatCreatesARoom() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ServiceController<DubuMessengerService> service = Rooms.connect();
		Rooms bob = new Rooms("bob"), carol = new Rooms("carol");
		String name = Rooms.roomName("a"), room = name + Rooms.SUFFIX;
		Xmpp.bindScreens(service, Xmpp.BOB, room);
		ActivityController<MessengerManagerActivity> screen = Robolectric.buildActivity(MessengerManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessengerManagerActivity.class).putExtra("jid", Xmpp.BOB)).setup();
		Xmpp.waitFor(Rooms::bound);
		screen.newIntent(new Intent().putExtra("jid", Rooms.CAROL).putExtra("room", name));
		Xmpp.waitFor(() -> bob.joined.containsKey(room) && carol.joined.containsKey(room));
		Rooms.waitForMembers(service.get().getContentResolver(), room, Xmpp.BOB, Rooms.CAROL);
	}
}
