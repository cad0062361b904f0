/*
 * Background task that registers regId with the app's server through GcmRegistrar. When that call
 * returns false, it undoes the device's GCM registration so the device is not left registered with
 * GCM alone.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;

import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.utils.GcmRegistrar;

/**
 * Task for registering GCM
 * 
 *
 */
class GcmRegisterTask extends CompatAsyncTask {

		private final Context context;
		private final String regId;
		final BaseActivity activity;

		GcmRegisterTask(BaseActivity activity, Context context, String regId) {
			this.activity = activity;
			this.context = context;
			this.regId = regId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			if(!GcmRegistrar.register(context, regId)) {
				// registration on the server failed
				com.google.android.gcm.GCMRegistrar.unregister(context);
			}
			return null;
		}
	}
