/*
 * Gives the mail service layer one object, bound to a user and a database, through which it can
 * save, switch, activate, deactivate and check accounts.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.content.Context;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;

/**
 * Forwards each call to a single method of the mail.store AccountStore for the given user and
 * database.
 */
public class AccountStore {

	/**
	 * Declared as the data.store type but built as the mail.store AccountStore, so every call goes
	 * through the declared type's methods.
	 */
	com.zalvitec.mobile.mail.data.store.AccountStore dataSource;

	public AccountStore(Context context, String userName, String dbName) {
		dataSource = new com.zalvitec.mobile.mail.store.AccountStore(context,
				userName, dbName);
	}

	/**
	 * Saving maps to insertAccount, so the boolean is whatever the insert reports.
	 */
	public boolean saveAccount(AccountInfo accountInfo) {
		return dataSource.insertAccount(accountInfo);
	}

	/**
	 * Returns the AccountInfo that the store produces for the switch from previousEmail to email.
	 */
	public AccountInfo switchAccount(String previousEmail, String email) {
		return dataSource.switchAccount(previousEmail, email);
	}

	public void activateAccount(AccountInfo email) {
		dataSource.activateAccount(email);
	}

	public boolean deactivateAccount(AccountInfo accountInfo) {
		return dataSource.deactivateAccount(accountInfo);
	}

	public boolean accountExists(AccountInfo accountInfo) {
		return dataSource.accountExists(accountInfo);
	}
}
