package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.messenger.service.XmppConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class of its own: the check needs a process in which Smack is not loaded yet (surefire forks one per class). */
@RunWith(RobolectricTestRunner.class)
public class SmackStartTest {

	/** The service connects when its own connection class is the first to load Smack, as in a process a receiver starts. */
	@Test
	public void connectsWhenTheAppLoadsSmackFirst() throws Exception {
		Class.forName(XmppConnection.class.getName());
		Xmpp.connect().destroy();
	}
}
