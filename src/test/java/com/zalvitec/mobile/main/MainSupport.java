package com.zalvitec.mobile.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.stub.mailserver.MailServer;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen as the login opens it, with the messenger service connected to ejabberd. Its
 * user is carol (the messenger tests log alice in with the app's resource, and a second login
 * there would replace the first); the peers log in with a resource of their own.
 */
final class MainSupport {

	static final String USER = "carol@localhost";
	static final String ALICE = Xmpp.ALICE;

	MailServer mail;
	ServiceController<DubuMessengerService> service;
	LoginActivity login;
	ActivityController<MailManagerActivity> controller;
	MailManagerActivity screen;

	/** A user logged in with Smack directly, resource "main5", subscribed both ways with carol. */
	static XMPPConnection peer(String user) throws Exception {
		XMPPConnection connection = Xmpp.plain(user, "main5");
		RosterEntry entry = connection.getRoster().getEntry(USER);
		if (entry == null || entry.getType() != ItemType.both) {
			XMPPConnection carol = Xmpp.plain("carol", "main5");
			carol.getRoster().createEntry(user + "@localhost", user, null);
			connection.getRoster().createEntry(USER, "carol", null);
			Thread.sleep(500);
			Xmpp.quit(carol);
		}
		return connection;
	}

	/** Logs carol in through the login screen and opens the main screen it starts. */
	MailManagerActivity open() throws Exception {
		mail = TestSupport.startMailServer();
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		// messages other tests left for carol offline are delivered to this login, not the app's
		Xmpp.quit(Xmpp.plain("carol", "drain"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_customServer", "127.0.0.1").commit();
		login = TestSupport.login(USER);
		// Android creates the providers on the main thread at start; the service's threads use them.
		Robolectric.setupContentProvider(RosterProvider.class, "com.zalvitec.mobile.messenger.provider.Roster");
		Robolectric.setupContentProvider(ChatProvider.class, "com.zalvitec.mobile.messenger.provider.Chats");
		service = Robolectric.buildService(DubuMessengerService.class, new Intent(Xmpp.SERVICE).setAction("reconnect"))
				.create().startCommand(0, 1);
		Xmpp.Listener listener = new Xmpp.Listener();
		Xmpp.roster(service).registerCallback(listener);
		Xmpp.waitFor(() -> Boolean.TRUE.equals(listener.connected));
		Xmpp.bindScreens(service, "url");
		Intent intent = shadowOf(login).getNextStartedActivity();
		controller = Robolectric.buildActivity(MailManagerActivity.class, intent).setup();
		screen = controller.get();
		Xmpp.waitFor(() -> screen.findViewById(R.id.activity_mail_manager) != null);
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the screens started so far (the splash, this one)
		}
		return screen;
	}

	/** The list row of the conversation with that JID (its avatar's), laid out, or null. */
	View row(String jid) {
		ListView list = screen.findViewById(R.id.mail_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			MessageInfo message = (MessageInfo) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (message != null && jid.equals(message.getMesId())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Long-presses the conversation's row and taps the menu row with that id. */
	void option(String jid, int id) {
		row(jid).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	void close() {
		if (service != null) {
			service.destroy();
		}
		mail.stop();
	}
}
