package com.zalvitec.mobile.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.XMPPRosterServiceStub;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Shared setup: alice logged in as a login does, the messenger service, bob as a plain Smack peer. */
public final class Xmpp {

	public static final String ALICE = "alice@localhost";
	public static final String SERVICE = "com.zalvitec.mobile.messenger.XMPPSERVICE";
	public static final String BOB = "bob@localhost";

	private Xmpp() {
	}

	/** Stores alice's login in "myPref" and the local server in the default preferences, as the login screens do. */
	public static DubuMessengerApplication login() {
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		DubuMessengerApplication app = (DubuMessengerApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_customServer", "127.0.0.1").commit();
		app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("login_account", ALICE)
				.putString("login_password", "secret").putString("sessionId", "s1").commit();
		// a new install's files: Robolectric gives each test a new database, but the avatars beside it
		// (the app's fixed path) are a real folder of this machine that outlives the run
		try (Stream<Path> files = Files.walk(Paths.get("/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava"))) {
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		} catch (NoSuchFileException e) {
			// none yet
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		app.onCreate();
		// Android creates the providers on the main thread at start; the service's threads use them.
		Robolectric.setupContentProvider(RosterProvider.class, "com.zalvitec.mobile.messenger.provider.Roster");
		Robolectric.setupContentProvider(ChatProvider.class, "com.zalvitec.mobile.messenger.provider.Chats");
		return app;
	}

	/** The roster binder of the service as the screens bind it. */
	public static XmppRosterAdapter roster(ServiceController<DubuMessengerService> service) {
		return new XmppRosterAdapter(XMPPRosterServiceStub.asInterface(service.get().onBind(new Intent(SERVICE))));
	}

	/**
	 * Makes the screens' bindService reach the running service as Android would: an intent with
	 * data (each of chatData) gets what onBind gives it (the chat binder), one without the roster binder.
	 */
	public static void bindScreens(ServiceController<DubuMessengerService> service, String... chatData) {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, DubuMessengerService.class);
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, DubuMessengerService.class).setAction(SERVICE), name, service.get().onBind(new Intent(SERVICE)));
		for (String data : chatData) {
			Intent intent = new Intent(app, DubuMessengerService.class).setAction(SERVICE).setData(Uri.parse(data));
			shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
					service.get().onBind(intent));
		}
	}

	/** alice logged in by the service, started by a "reconnect" as the receivers start it. */
	public static ServiceController<DubuMessengerService> connect() throws Exception {
		login();
		ServiceController<DubuMessengerService> service = Robolectric.buildService(DubuMessengerService.class,
				new Intent(SERVICE).setAction("reconnect")).create().startCommand(0, 1);
		final Listener listener = new Listener();
		roster(service).registerCallback(listener);
		waitFor(() -> Boolean.TRUE.equals(listener.connected));
		return service;
	}

	/** A user logged in with Smack 3.2.1 directly, resource "peer", subscribed both ways with alice. */
	public static XMPPConnection peer(String user) throws Exception {
		return peer(user, "peer");
	}

	/** The same with another resource, so that tests running at the same time don't replace the session. */
	public static XMPPConnection peer(String user, String resource) throws Exception {
		XMPPConnection connection = plain(user, resource);
		if (connection.getRoster().getEntry(ALICE) == null || connection.getRoster().getEntry(ALICE).getType() != ItemType.both) {
			XMPPConnection alice = plain("alice", "peer");
			alice.getRoster().createEntry(user + "@localhost", user, null);
			connection.getRoster().createEntry(ALICE, "alice", null);
			Thread.sleep(500);
			Xmpp.quit(alice);
		}
		return connection;
	}

	/**
	 * Logs a plain Smack session out. Smack 3.2.1's packet writer can miss the wake-up that ends
	 * it (it tests "done" outside the lock it waits on), and disconnect then blocks on the reader
	 * for good: after a few seconds the socket is closed under it, which ends the read.
	 */
	public static void quit(XMPPConnection connection) throws Exception {
		Thread quit = new Thread(connection::disconnect);
		quit.setDaemon(true);
		quit.start();
		quit.join(5000);
		if (quit.isAlive()) {
			java.lang.reflect.Field socket = XMPPConnection.class.getDeclaredField("socket");
			socket.setAccessible(true);
			((java.net.Socket) socket.get(connection)).close();
			quit.join(5000);
		}
	}

	/**
	 * Sets the roster item by a roster set of its own: Smack 3.2.1's roster calls carry the "ask" of a
	 * pending subscription, which ejabberd refuses.
	 */
	public static void setRosterItem(XMPPConnection connection, RosterPacket.Item item) {
		RosterPacket set = new RosterPacket();
		set.setType(IQ.Type.SET);
		set.addRosterItem(item);
		PacketCollector answer = connection.createPacketCollector(new PacketIDFilter(set.getPacketID()));
		connection.sendPacket(set);
		answer.nextResult(5000);
		answer.cancel();
	}

	/** A user logged in with Smack 3.2.1 directly. */
	public static XMPPConnection plain(String user, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, "secret", resource);
		return connection;
	}

	/** The intent a receiver started the service with, once the broadcast has arrived. */
	public static Intent startedService(Context context) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((android.app.Application) context).getNextStartedService();
	}

	/** An int column of the contact's row in alice's roster table, -1 without a row. */
	public static int rosterStatus(ContentResolver resolver, String jid, String column) {
		try (Cursor c = resolver.query(RosterProvider.rosterUri, new String[] { column }, "jid=?",
				new String[] { jid }, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** The binders' connection state as the roster listener last heard it. */
	public static class Listener extends XmppRosterCallbackStub {
		public volatile Boolean connected;
		public volatile boolean wanted;

		public void onRosterUpdated(boolean connected, boolean wanted) {
			this.connected = connected;
			this.wanted = wanted;
		}
	}

	/** The next message the collector holds, idling the main looper meanwhile. */
	public static Message next(PacketCollector collector) throws Exception {
		final Message[] message = new Message[1];
		waitFor(() -> (message[0] = (Message) collector.pollResult()) != null);
		return message[0];
	}

	/** The next item the queue receives, idling the main looper meanwhile. */
	@SuppressWarnings("unchecked")
	public static <T> T poll(java.util.Queue<T> queue) throws Exception {
		final Object[] item = new Object[1];
		waitFor(() -> (item[0] = queue.poll()) != null);
		return (T) item[0];
	}

	/** Runs the main looper until done holds, for at most 30 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// the looper's clock moves on with real time, so delayed posts run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
