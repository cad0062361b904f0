package com.zalvitec.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvitec.mobile.service.impl.TimelySyncMailService;

/**
 * The app's start-up service (started by LoginActivity and, on boot, by AutoStartReceiver). It
 * starts the timed mail sync through the application, which records it as running: MailSyncThread
 * syncs only while TimelySyncMailService is recorded, and logout's stopAllServices ends it.
 */
public class ZalviTecService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DubuApplication app = (DubuApplication) getApplication();
		if (!app.isServiceRunning(TimelySyncMailService.class.getName())) {
			app.startService(new Intent(app, TimelySyncMailService.class));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
