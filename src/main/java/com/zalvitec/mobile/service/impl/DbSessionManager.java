/*
 * Tracks the current provider and user for one process-wide SyncListener database manager, which
 * every instance shares. login compares the incoming values with the stored ones and stops and
 * restarts the manager when they differ or were never set. Each setter also forwards its value to
 * the manager.
 */
package com.zalvitec.mobile.service.impl;

import android.content.Context;
import android.util.Log;

import com.zalvitec.mobile.mail.data.SyncListener;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;

public class DbSessionManager {

	protected String user = null;
	protected String provider = null;
	private Context context;
	/**
	 * Static, so later constructors reuse the first manager and never build one from their own
	 * provider and user.
	 */
	private static SyncListener dbManager = null;

	public DbSessionManager(Context context, String provider, String user) {
		if (dbManager == null) {
			dbManager = new SqliteDatabaseManager(context, provider, user);
		}
		this.context = context;
		this.provider = provider;
		this.setUser(user);
	}

	private void close() {
		if (dbManager != null) {
			dbManager.stop();
		}
	}

	private void reopen(Context context) {
		this.setContext(context);
		try {
			dbManager.start();
		} catch (Exception e) {
			// A failed start is only logged; login still goes on to store the new provider and
			// user.
			Log.e("", e.getMessage());
		}
	}

	private void changeProvider(String newProvider) {
		Log.d("log", "Change provider");
		this.setProvider(newProvider);
	}

	private void changeUser(String newUser) {
		Log.d("log", "Change User");
		this.setUser(newUser);
	}

	public void setContext(Context context) {
		this.context = context;
		if (dbManager != null) {
			dbManager.bindContext(context);
		}
	}

	public void setUser(String user) {
		this.user = user;
		if (dbManager != null) {
			dbManager.onError(user);
		}
	}

	/**
	 * A null user skips all comparisons and only restarts the manager, leaving the stored provider
	 * and user unchanged.
	 */
	public void login(String provider, String user) {
		if(user == null){
			this.reopen(this.context);
			return;
		}
		// Close db if a user or account changed
		if(this.provider == null || this.user == null){
			this.close();
			this.reopen(this.context);
		} else {
			if (!this.provider.equals(provider)) {
				this.changeProvider(provider);
				this.close();
				this.reopen(this.context);
			}
			// When both provider and user differ, the manager is stopped and started twice in one
			// login.
			if (!this.user.equals(user)) {
				this.changeUser(user);
				this.close();
				this.reopen(this.context);
			}
		}
		// Runs even when nothing changed, so the manager receives both values again on every
		// login.
		this.setProvider(provider);
		this.setUser(user);
	}

	public void setProvider(String provider) {
		this.provider = provider;
		if (dbManager != null) {
			dbManager.onResult(provider);
		}
	}
}
