/*
 * Keeps mail accounts in the SQLite table "account", one row per email address, where status 1
 * marks an active account and 0 an inactive one. Every method uses the database handle from
 * SqliteDatabaseManager. Each write runs in a transaction that commits only once
 * setTransactionSuccessful is reached. Exceptions are logged and not rethrown, so callers learn of
 * a failure only through a null or false result. readAccount turns a cursor row into an
 * AccountInfo, and switchAccount uses it to return the newly active account.
 */
package com.zalvitec.mobile.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.database.MailDatabase;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;

import java.util.Date;

public class AccountStore extends SqliteDatabaseManager implements com.zalvitec.mobile.mail.data.store.AccountStore {

	public AccountStore(Context context, String databaseName, String databasePath) {
		super(context, databaseName, databasePath);
	}

	@Override
	public AccountInfo switchAccount(String existingUsername, String username) {
		database.beginTransaction();
		AccountInfo accountInfo = null;
		// Deactivation, activation and the read-back share one transaction, so a failure at any
		// step rolls back both status changes. The method then returns null, as it also does when
		// no row has the given email.
		try {
			if (existingUsername != null) {
				database.execSQL(withEmail(MailDatabase.setAccountInactiveQuery, existingUsername));
			}
			database.execSQL(withEmail(MailDatabase.setAccountActiveQuery, username));
			Cursor cur = database.rawQuery(MailDatabase.accountByEmailQuery, new String[] { username });
			accountInfo = cur.moveToFirst() ? readAccount(cur) : null;
			cur.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("Sample Mail Settings", e.getMessage(), e);
		} finally {
			database.endTransaction();
		}

		return accountInfo;
	}

	/**
	 * Turns a quoted placeholder '?' into a bare ?, then replaces every ? with the escaped,
	 * single-quoted email. For example, email='?' with o'neil becomes email='o''neil'. A null
	 * email becomes the literal 'null'.
	 */
	private static String withEmail(String query, String email) {
		return query.replace("'?'", "?").replace("?", DatabaseUtils.sqlEscapeString(String.valueOf(email)));
	}

	@Override
	public boolean insertAccount(AccountInfo accountInfo) {
		boolean result = false;
		if (accountInfo != null) {
			database.beginTransaction();
			try {
				openDatabase();
				ContentValues accountValues = new ContentValues();
				accountValues.put("acct_id", accountInfo.getAccountId());
				accountValues.put("dom_id", accountInfo.getDomainId());
				accountValues.put("session_id", accountInfo.getSessionId());
				accountValues.put("email", accountInfo.getUserName());
				accountValues.put("password", accountInfo.getPassword());
				accountValues.put("fullName", accountInfo.getFullName());
				// Milliseconds since the epoch at the moment of insertion.
				accountValues.put("date", new Date().getTime());
				accountValues.put("status", 1);
				// insert returns -1 on failure. Returning here still runs finally, which ends the
				// transaction without marking it successful, so nothing is committed.
				if (database.insert("account", null, accountValues) <= 0) {
					return result;
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("", e.getMessage());
				return result;
			} finally {
				database.endTransaction();
			}
			// Reached only after the commit path, so true means the row was stored.
			result = true;
		}
		return result;
	}

	public AccountInfo readAccount(Cursor cur) {
		// Reads the row the cursor is already on, so the caller must move it to a row first.
		// Columns absent from the query are skipped and leave the AccountInfo defaults.
		if (cur.getCount() <= 0) {
			return null;
		} else {
			AccountInfo account = new AccountInfo();
			int colIn;

			if ((colIn = cur.getColumnIndex("email")) >= 0) {
				account.setUserName(cur.getString(colIn));
			}

			if ((colIn = cur.getColumnIndex("password")) >= 0) {
				account.setPassword(cur.getString(colIn));
			}

			if ((colIn = cur.getColumnIndex("dom_id")) >= 0) {
				account.setDomainId(cur.getInt(colIn));
			}

			if ((colIn = cur.getColumnIndex("acct_id")) >= 0) {
				account.setAccountId(cur.getInt(colIn));
			}
			if ((colIn = cur.getColumnIndex("session_id")) >= 0) {
				account.setSessionId(cur.getString(colIn));
			}
			if ((colIn = cur.getColumnIndex("fullName")) >= 0) {
				account.setFullName(cur.getString(colIn));
			}
			if ((colIn = cur.getColumnIndex("status")) >= 0) {
				account.setStatus(cur.getInt(colIn));
			}

			if ((colIn = cur.getColumnIndex("ab_id")) >= 0) {
				account.setAddressBookId(cur.getInt(colIn));
			}
			return account;
		}
	}

	@Override
	public boolean accountExists(AccountInfo accountInfo) {
		boolean result = true;
		if (accountInfo == null) {
			result = false;
		} else {
			Cursor cur = null;
			try {
				openDatabase();
				// Matches by email only; the other fields of accountInfo play no part.
				cur = database.rawQuery(MailDatabase.accountByEmailQuery, new String[] { accountInfo.getUserName() });
				if (cur == null || !cur.moveToFirst()) {
					result = false;
				}
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	@Override
	public boolean deactivateAccount(AccountInfo accountInfo) {
		boolean success = false;
		if (accountInfo != null) {
			database.beginTransaction();
			try {
				ContentValues accountValues = new ContentValues();
				accountValues.put("session_id", "");
				accountValues.put("status", 0); // Implies Inactive
				// Clears the session and sets status 0. success is true only if at least one row
				// matched, and the object's status changes only in that case.
				success = database.update("account", accountValues, "email=?", new String[] { accountInfo.getUserName() }) > 0;
				if (success) {
					accountInfo.setStatus(0);
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				Log.e("", e.getMessage());
				success = false;
			} finally {
				database.endTransaction();
			}
		}
		return success;
	}

	@Override
	public void activateAccount(AccountInfo accountInfo) {
		if (accountInfo != null) {
			database.beginTransaction();
			try {

				ContentValues accountValues = new ContentValues();
				accountValues.put("session_id", accountInfo.getSessionId());
				accountValues.put("status", 1); // Implies Active
				// The count of updated rows is ignored, so an email with no row passes silently.
				database.update("account", accountValues, "email=?", new String[] { accountInfo.getUserName() });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				database.endTransaction();
			}
		}
	}
}
