/*
 * A process-wide singleton that binds to the mail sync service and exchanges Messenger messages
 * with it. Binding happens in the constructor, and only when a session id is stored in the
 * "myPref" preferences. SyncServiceConnection then sets remoteMessenger and calls
 * onServiceConnected, which sends a registration carrying replyMessenger. Replies come back
 * through SyncMessageHandler to handleMessage.
 */
package com.zalvitec.mobile.mail.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.zalvitec.mobile.service.impl.mail.DubuSyncMailService;

import java.util.Timer;

import org.apache.commons.lang.StringUtils;

public class MailSyncManager {

	protected boolean bound;

	protected Messenger remoteMessenger = null;
	/**
	 * Given to the service as replyTo, so the service can send messages back to this manager.
	 */
	protected final Messenger replyMessenger = new Messenger(new SyncMessageHandler(this));
	protected ServiceConnection connection = new SyncServiceConnection(this);

	private Context context;

	private static Timer timer = null;
	// singleton
	private static MailSyncManager instance = null;

	private MailSyncManager(Context context, Long userId) {
		this.context = context;
		SharedPreferences sharedPreferences = context.getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		String sessionId = sharedPreferences.getString("sessionId", null);
		Integer accountId = sharedPreferences.getInt("accountId", 0);
		Integer domainId = sharedPreferences.getInt("domainId", 0);
		String userName = sharedPreferences.getString("login_account", null);
		String fullName = sharedPreferences.getString("fullName", null);
		Integer mailBox = sharedPreferences.getInt("sync_mail_box", 0);
		Long folderId = sharedPreferences.getLong("default_folder", 0);

		if (!StringUtils.isEmpty(sessionId)) {
			bindSyncService();
		}

	}

	/**
	 * The first call creates the instance with its context and userId. Later calls ignore both
	 * arguments and re-send the reply registration instead.
	 */
	public static synchronized MailSyncManager getInstance(Context context, Long userId) {
		if (instance == null) {
			instance = new MailSyncManager(context, userId);
		} else {
			instance.sendReplyRegistration();
		}
		return instance;
	}

	public static synchronized void stopSync(Context context) {
		cancelTimer();
	}

	private static void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public void handleMessage(Message msg) {

	}

	/**
	 * Sends message code 1 with replyTo set. Any failure is caught and logged, including a send
	 * made before the connection has set remoteMessenger.
	 */
	private void sendReplyRegistration() {
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = replyMessenger;
			remoteMessenger.send(msg);
		} catch (Exception e) {
			Log.e("TimelySyncMailTask", e.getMessage(), e);
		}
	}

	void bindSyncService() {
		Intent baseIntent = new Intent(context, DubuSyncMailService.class);
		context.bindService(baseIntent, connection, Context.BIND_AUTO_CREATE);
		// bound is set as soon as bindService is requested, before the connection callback
		// arrives.
		bound = true;
	}

	/**
	 * Called when the service is connected. Registers the reply messenger if a session exists.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		String sessionId = sharedPreferences.getString("sessionId", null);
		if (!StringUtils.isEmpty(sessionId)) {
			sendReplyRegistration();
		}
	}
}
