package com.zalvitec.mobile.messenger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.XmppRosterCallback;
import com.zalvitec.mobile.messenger.data.DataStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The messenger service: owns the XmppConnection, connects it on a ConnectThread, retries a lost
 * connection by alarm with a growing delay while a connection is wanted, and turns incoming
 * messages into notifications (GenericService). A bind whose intent carries data (a chat partner,
 * room or any other URI) gets the chat binder, a bind without data the roster binder.
 * Start actions: "reconnect" connects (a live-looking connection is pinged instead), "disconnect"
 * (network lost) closes the connection and stops retrying, "ping" pings the server.
 */
public class DubuMessengerService extends GenericService {

	private static final String TAG = "DubuMessenger.Service";
	private static final String RECONNECT_ALARM = "com.zalvitec.mobile.messenger.RECONNECT_ALARM";
	/** First retry delay in seconds; doubled after each failure up to RECONNECT_MAXIMUM. */
	private static final int RECONNECT_AFTER = 5;
	private static final int RECONNECT_MAXIMUM = 10 * 60;

	XmppConnection smackable;
	/** The connection while it is logged in, else null. */
	MessengerService chatService;
	final AtomicBoolean connectionDemanded = new AtomicBoolean(false);
	final AtomicBoolean isConnected = new AtomicBoolean(false);
	Thread connectingThread;
	/** Set only to have the next connect register the account first. */
	boolean reconnectRequested = false;
	String userName;
	String userHost;
	final RemoteCallbackList<XmppRosterCallback> rosterCallbacks = new RemoteCallbackList<XmppRosterCallback>();
	/** Data strings of the chats bound right now; their messages do not alert. */
	final Set<String> openChats = Collections.synchronizedSet(new HashSet<String>());

	private ServiceBinder rosterBinder;
	private ServiceCallbackForwarder chatBinder;
	private Handler mainHandler;
	private int reconnectTimeout = RECONNECT_AFTER;
	private PendingIntent reconnectAlarmIntent;
	private ReconnectAlarmReceiver reconnectAlarmReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler();
		rosterBinder = new ServiceBinder(this);
		chatBinder = new ServiceCallbackForwarder(this);
		reconnectAlarmReceiver = new ReconnectAlarmReceiver(this);
		registerReceiver(reconnectAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
		reconnectAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(RECONNECT_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
		DubuBroadcastReceiver.initNetworkStatus(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			openChats.add(chatPartner);
			mainHandler.post(new JidActionTask(this, chatPartner));
			return chatBinder;
		}
		return rosterBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			openChats.add(chatPartner);
			mainHandler.post(new JidActionTask(this, chatPartner));
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		String chatPartner = intent.getDataString();
		if (chatPartner != null)
			openChats.remove(chatPartner);
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		String action = intent != null ? intent.getAction() : null;
		if ("disconnect".equals(action)) {
			// The network is gone: no retries until "reconnect" says it is back.
			mainHandler.post(new StopTask(this));
		} else if ("reconnect".equals(action)) {
			connectionDemanded.set(true);
			reconnectTimeout = RECONNECT_AFTER;
			mainHandler.post(new ReconnectTask(this));
		} else if ("ping".equals(action)) {
			if (smackable != null && smackable.isConnected())
				smackable.sendPing();
			else if (connectionDemanded.get())
				doConnect();
		} else {
			connectionDemanded.set(true);
			doConnect();
		}
		return result;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(reconnectAlarmReceiver);
		stopConnection();
		// Notifications of a stopped messenger go once the service is gone.
		mainHandler.post(new ClearTask(this));
		rosterCallbacks.kill();
		super.onDestroy();
	}

	/** The roster binder's connect request (code 4): a connection is wanted from now on. */
	void connect() {
		connectionDemanded.set(true);
		doConnect();
	}

	/** Starts a ConnectThread unless connected or one is running. */
	void doConnect() {
		if (smackable != null && smackable.isConnected()) {
			connectionEstablished();
			return;
		}
		synchronized (this) {
			if (connectingThread != null)
				return;
			connectingThread = new ConnectThread(this);
			connectingThread.start();
		}
	}

	boolean isConnecting() {
		return connectingThread != null;
	}

	/** Runs on the ConnectThread: creates the connection from DataStore on first use. */
	void prepareConnection() {
		DataStore config = DubuMessengerApplication.getDataStore(this);
		userName = config.userName;
		userHost = "@" + config.server;
		if (smackable == null)
			smackable = new XmppConnection(config, getContentResolver(), this);
		// shutdown drops the callback, so it is set again before each connect.
		smackable.setServiceCallback(new NotificationHandler(this));
	}

	void connectionEstablished() {
		logInfo("connected as " + userName + userHost);
		isConnected.set(true);
		chatService = smackable;
		reconnectTimeout = RECONNECT_AFTER;
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(reconnectAlarmIntent);
		broadcastConnectionStatus();
	}

	/** Drops the connection; while one is wanted, a retry is set after the current delay. */
	void connectionFailed(String reason) {
		logError("connection failed: " + reason);
		isConnected.set(false);
		chatService = null;
		if (smackable != null)
			smackable.shutdown();
		if (connectionDemanded.get()) {
			logInfo("reconnect in " + reconnectTimeout + " s");
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + reconnectTimeout * 1000L, reconnectAlarmIntent);
			reconnectTimeout = Math.min(reconnectTimeout * 2, RECONNECT_MAXIMUM);
		}
		broadcastConnectionStatus();
	}

	/** The connection reports a change of roster or presence. */
	void onConnected() {
		broadcastConnectionStatus();
	}

	void onConnectionError() {
		connectionFailed(getString(R.string.conn_disconnected));
	}

	void onRosterRefreshed() {
		broadcastConnectionStatus();
	}

	/**
	 * Connects unless connected; a connection that looks alive is pinged, and a missing answer
	 * drops it (PingTimeoutReceiver), after which the retry alarm connects anew.
	 */
	void reconnect() {
		if (smackable != null && smackable.isConnected())
			smackable.sendPing();
		else
			doConnect();
	}

	/** No connection is wanted any more: the retry alarm is cancelled and the connection closed. */
	void stopConnection() {
		connectionDemanded.set(false);
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(reconnectAlarmIntent);
		isConnected.set(false);
		chatService = null;
		if (smackable != null)
			smackable.shutdown();
		broadcastConnectionStatus();
	}

	/** Clears the notifications of every open chat. */
	void updateNotifications() {
		synchronized (openChats) {
			Iterator<String> chats = openChats.iterator();
			while (chats.hasNext())
				clearNotifications(chats.next());
		}
	}

	/** The chat with jid is on screen: its notification goes. */
	void clearNotifications(String jid) {
		clearActiveNotification(jid);
		cancelNotification(jid);
	}

	/** The chat binder's leaveRoom (code 3): the room is left on screen. */
	void clearRoomState(String room) {
		openChats.remove(room);
		clearNotifications(room);
	}

	/** Forgets all unread notification state. */
	void clearState() {
		unreadMessages.clear();
		unreadCount = 0;
		if (notificationManager != null)
			notificationManager.cancelAll();
	}

	void showError(final String message) {
		mainHandler.post(new Runnable() {
			public void run() {
				showToast(message);
			}
		});
	}

	void logInfo(String message) {
		Log.i(TAG, message);
	}

	void logError(String message) {
		Log.e(TAG, message);
	}

	/** Tells every roster listener whether we are connected and whether a connection is wanted. */
	private synchronized void broadcastConnectionStatus() {
		int count = rosterCallbacks.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				rosterCallbacks.getBroadcastItem(i).onRosterUpdated(isConnected.get(), connectionDemanded.get());
			} catch (RemoteException e) {
				logError("roster callback: " + e);
			}
		}
		rosterCallbacks.finishBroadcast();
	}
}
