package com.zalvitec.mobile.service.impl.mail;

import android.content.Context;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;

/**
 * Forwards each call to a single method of the mail.store AccountStore for the given user and
 * database.
 */
public class AccountStore {

	com.zalvitec.mobile.mail.data.store.AccountStore dataSource;

	public AccountStore(Context context, String userName, String dbName) {
		dataSource = new com.zalvitec.mobile.mail.store.AccountStore(context,
				userName, dbName);
	}

	public boolean saveAccount(AccountInfo accountInfo) {
		return dataSource.validateAccount(accountInfo);
	}

	public AccountInfo findAccount(String userName, String providerId) {
		return dataSource.findAccount(userName, providerId);
	}

	public void clearAccount(AccountInfo email) {
		dataSource.updateAccount(email);
	}

	public boolean updateAccount(AccountInfo accountInfo) {
		return dataSource.isAccountActive(accountInfo);
	}

	public boolean deleteAccount(AccountInfo accountInfo) {
		return dataSource.deleteAccount(accountInfo);
	}
}
