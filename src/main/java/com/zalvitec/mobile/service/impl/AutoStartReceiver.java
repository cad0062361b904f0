/*
 * Restores background work from a broadcast. The stored login in the myPref preferences is rebuilt
 * into an AccountInfo for the messenger application, and the messenger service is then asked to
 * reconnect. The login and session are read from preferences on every broadcast rather than kept
 * in the receiver.
 */
package com.zalvitec.mobile.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvitec.mobile.ZalviTecService;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

/**
 * On any broadcast it receives, starts ZalviTecService. Unless the connstartup preference is false
 * (it defaults to true), it also reconnects the messenger service with the stored login.
 */
public class AutoStartReceiver extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Intent i = new Intent(context, ZalviTecService.class);
		context.startService(i);

		// start MessengerService
		SharedPreferences shares = PreferenceManager.getDefaultSharedPreferences(context);
		if (shares.getBoolean("connstartup", true)) {
			// Refreshes the dnsjava resolver configuration and default lookup before reconnecting,
			// so later lookups use the current network's DNS settings.
			ResolverConfig.refresh();
			Lookup.refreshDefault();

			SharedPreferences settings = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			String user = settings.getString("login_account", null);
			String password = settings.getString("login_password", null);
			String sessionId = settings.getString("sessionId", null);
			String fullName = settings.getString("fullName", null);

			// Missing ids default to 0, and the check below does not look at them, so an account
			// stored with id 0 is still reconnected.
			int accountId = settings.getInt("accountId", 0);
			int domainId = settings.getInt("domainId", 0);
			Log.i("mmm","account=" + user + ",fullName="+fullName);
			// The login, password and session id must all be stored; if any one is missing, no
			// reconnect is requested.
			if (user != null && password != null && sessionId != null) {
				try {
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setUserName(user);
					accountInfo.setAccountId(accountId);
					accountInfo.setDomainId(domainId);
					accountInfo.setPassword(password);
					accountInfo.setSessionId(sessionId);
					accountInfo.setFullName(fullName);
					// Any exception while setting the account is swallowed, and the reconnect
					// intent below is still sent.
					DubuMessengerApplication.getMessengerInstance().setAccountInfo(accountInfo);
				} catch (Exception e) {
				}

				i = new Intent(context, DubuMessengerService.class);
				i.setAction("reconnect");
				context.startService(i);
			}

		}
	}
}
