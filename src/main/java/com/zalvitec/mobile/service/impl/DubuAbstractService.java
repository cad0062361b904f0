/*
 * Base for services that handle requests on one background HandlerThread. onCreate starts the
 * thread and wraps its Looper in a ServiceMessageHandler, which passes each Message to the
 * subclass's dispatchMessage. Binding clients receive a Messenger over that handler, and onDestroy
 * quits the looper, which ends the thread.
 */
package com.zalvitec.mobile.service.impl;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public abstract class DubuAbstractService extends Service {
	protected volatile ServiceMessageHandler handler;
	protected volatile Looper looper;
	protected ContentResolver contentResolver = null;
	protected Messenger messenger = null;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	public abstract void dispatchMessage(Message msg);

	@Override
	public void onCreate() {
		super.onCreate();

		contentResolver = this.getContentResolver();

		HandlerThread thread = new HandlerThread("DubuSyncMailService",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		looper = thread.getLooper();
		handler = new ServiceMessageHandler(this, looper);
		messenger = new Messenger(handler);
	}

	@Override
	public void onDestroy() {
		looper.quit();
	}

}
