package com.zalvitec.mobile.activity;

import android.os.Bundle;

import com.zalvitec.mobile.service.impl.DbSessionManager;

/**
 * Base activity that opens the database session
 * 
 * 
 */
public class ManageDBBaseListActivity extends BaseActivity {

	protected DbSessionManager dbHelper = null;
	/**
	 * Create instance of <code>DbSessionManager</code> class:
	 */
	public ManageDBBaseListActivity() {
		if (dbHelper == null) {
			dbHelper = new DbSessionManager(this, currentJid, dbName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper.login(this.currentJid, this.dbName);
	}

}
