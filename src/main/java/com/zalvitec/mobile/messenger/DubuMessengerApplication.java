/*
 * Holds process-wide messenger state: static alert and sound settings, default notification sound
 * URIs, a static reference to the one application object, and the current splash activity. It also
 * holds a DataStore built from the default shared preferences. The constructor publishes the
 * instance and onCreate builds the DataStore, so getDataStore returns null until onCreate has run.
 */
package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.DubuMailSplashActivity;
import com.zalvitec.mobile.messenger.data.DataStore;

public class DubuMessengerApplication extends DubuApplication {

	public static boolean soundEnabled = false;

	public static boolean splashAutoClose = false;

	public static int messageAlert = 0;
	public static int vibrationAlert = 0;
	public static int soundAlert = 0;
	public static int exceptPcAlert = 0;

	/**
	 * Both this field and defaultNotificationSound are resolved once, at class load, from the
	 * system's default notification sound.
	 */
	public static String defaultRingtone = RingtoneManager.getDefaultUri(
			RingtoneManager.TYPE_NOTIFICATION).toString();

	public static String defaultNotificationSound = RingtoneManager
			.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

	public static String defaultRingtoneName = "Default ringtone";

	public static boolean notificationsMuted = false;
	
	private static DubuMessengerApplication instance = null;

	private static DubuMailSplashActivity currentActivity = null;

	/**
	 * Stores the argument whenever either the stored or the new activity is non-null, and returns
	 * 0. A null argument therefore clears a stored activity. The method returns 1 only when both
	 * are null and nothing changes.
	 */
	public static int registerActivity(DubuMailSplashActivity paramActivity) {

		if ((currentActivity != null) || (paramActivity != null)) {
			currentActivity = paramActivity;
			return 0;
		}
		return 1;
	}

	public DataStore dataStore;

	private final Handler handler;

	public DubuMessengerApplication() {
		instance = this;
		// new Handler() binds to the looper of the thread that constructs the application.
		this.handler = new Handler();
	}

	/**
	 * Casts the application context, so it works from any context of this process whose
	 * application is this class.
	 */
	public static DubuMessengerApplication from(Context context) {
		return (DubuMessengerApplication) context.getApplicationContext();
	}

	public static DataStore getDataStore(Context context) {
		return from(context).dataStore;
	}

	public static DubuMessengerApplication getMessengerInstance() {
		return instance;
	}

	public static DubuMailSplashActivity getSplashActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.dataStore = new DataStore(
				PreferenceManager.getDefaultSharedPreferences(this));
	}
}
