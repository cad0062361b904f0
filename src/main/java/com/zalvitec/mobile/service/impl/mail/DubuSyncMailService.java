/*
 * Keeps one background MailSyncThread running at an interval taken from preferences. A message
 * whose what is 1 recomputes the interval from the stored session and the sync_mail_box minutes.
 * It then interrupts the thread and starts a new one if needed.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zalvitec.mobile.service.impl.DubuAbstractService;

import org.apache.commons.lang.StringUtils;

public class DubuSyncMailService extends DubuAbstractService {
	/**
	 * Read by MailSyncThread at the top of every loop pass; a value of 0 ends that loop.
	 */
	long syncIntervalMillis = 0;
	private MailSyncThread syncThread;

	public DubuSyncMailService() {
	}

	private void restartSyncThread() {
		// a finished thread cannot be started again
		if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
			syncThread = new MailSyncThread(this);
		}

		SharedPreferences settings = getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		String sessionId = settings.getString("sessionId", null);
		int syncIntervalMinutes = settings.getInt("sync_mail_box", 0);

		if (! StringUtils.isEmpty(sessionId)) {
			if (syncIntervalMinutes <= 0) {
				syncIntervalMillis = 0;
			} else {
				// For example, a setting of 15 minutes gives 15 * 60 * 1000 = 900000 ms.
				syncIntervalMillis = syncIntervalMinutes * 60 * 1000;
			}
		} else {
			syncIntervalMillis = 0;
		}
		
		// Interrupting cuts the thread's current sleep short, so it runs a sync pass at once and
		// then checks the new interval.
		syncThread.interrupt();

		if (syncIntervalMillis == 0) {
			return;
		}
		// A thread that is still alive keeps running; a fresh thread is marked as a daemon before
		// its first start.
		if (!syncThread.isAlive()) {
			if (!syncThread.isDaemon()) {
				syncThread.setDaemon(true);
			}
			try {
				syncThread.start();
			} catch (Exception e) {
				// started already
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		// resynchronize request
		case 1:
			restartSyncThread();
			break;

		default:
			break;
		}
	}
}
