// Stand-in for Google's GCM client library (gcm.jar: com.google.android.gcm.GCMRegistrar), which no
// registry serves. Own code, written from the app's callers (BaseActivity.registerGcm,
// GcmRegisterTask); only the members they use. Google's push service is not rebuilt: registration
// is local, and only a test's own RECEIVE intent delivers a push.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registers the app for push: keeps the registration id in SharedPreferences and hands
 * registrations to the app's service &lt;package&gt;.GCMIntentService.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in needs nothing from the device (no Google services): every device will do. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException unless the manifest declares the receiver and the service. */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			pm.getReceiverInfo(new ComponentName(packageName, GCMBroadcastReceiver.class.getName()), 0);
			pm.getServiceInfo(new ComponentName(packageName, getServiceClassName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Not declared in the manifest: " + e.getMessage());
		}
	}

	/** The registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers with a new id, kept here and handed to the app's service (onRegistered). The
	 * sender ids name the app server that would push; the stand-in has no such server.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		setRegistrationId(context, regId);
		startService(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** Asks the app's service to drop the registration (it clears the id, then onUnregistered). */
	public static void unregister(Context context) {
		startService(context,
				new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Runs the intent in the app's service, &lt;package&gt;.GCMIntentService. */
	static void startService(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), getServiceClassName(context));
		context.startService(intent);
	}

	private static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
