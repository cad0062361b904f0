package com.zalvitec.mobile.service.impl;

import android.content.Context;

public abstract class DatabaseHelperBase {
	protected Context context = null;
	protected String userName = null;
	protected String databaseName = "zalvitec.db";

	public DatabaseHelperBase(Context ctx, String user, String provider) {
		// The provider argument replaces the default database name zalvitec.db.
		databaseName = provider;
		userName = user;
		context = ctx;
	}
}
