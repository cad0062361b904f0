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
		private final String accountName;
		final BaseActivity activity;

		GcmRegisterTask(BaseActivity activity, Context context, String accountName) {
			this.activity = activity;
			this.context = context;
			this.accountName = accountName;
		}

		@Override
		protected Object doInBackground(Object... params) {
			if(!GcmRegistrar.register(context, accountName)) {
				// registration on the server failed
				com.google.android.gcm.GCMRegistrar.unregister(context);
			}
			return null;
		}
	}
