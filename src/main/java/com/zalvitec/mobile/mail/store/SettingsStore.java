/*
 * Keeps per-account mail settings in a settings table keyed by email, and the account's signatures
 * in a signature table keyed by account and domain ids, in the inherited SQLite database.
 * saveSettings inserts a whole settings row. putSetting and putSettingByIndex then change one
 * column at a time inside a transaction, and loadSettings reads the row back through readSettings.
 * Signature rows are inserted by saveSignatures, removed per account by deleteSignatures, and read
 * through readSignature. Errors are logged or ignored and turned into null, false or no effect.
 */
package com.zalvitec.mobile.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;
import com.zalvitec.mobile.database.MailDatabase;
import com.zalvitec.mobile.utils.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsStore extends SqliteDatabaseManager implements
com.zalvitec.mobile.mail.data.store.SettingsStore {
	/**
	 * Column names are chosen by position in putSettingByIndex, so their order matters: index 0 is
	 * default_folder and index 6 is preview. date_format and signature_content can only be written
	 * through putSetting or saveSettings.
	 */
	private static String[] settingKeys = { "default_folder",
			"notification", "signature",
			"sync_mail_box", "font_size",
			"used_storage", "preview" };

	public SettingsStore(Context context, String databaseName,
			String databaseArchiveName) {
		super(context, databaseName, databaseArchiveName);
	}

	@Override
	public SignatureResultInfo getSignature(int signatureId, AccountInfo accountData) {
		SignatureResultInfo result = null;
		Cursor cursor = null;
		if (accountData == null) {
			return result;
		}
		try {
			
			cursor = database.rawQuery(MailDatabase.signatureByIdQuery,
					new String[] { String.valueOf(signatureId),
							accountData.getAccountId().toString(),
							accountData.getDomainId().toString() });
			if (cursor.moveToFirst()) {
				result = readSignature(cursor);
			}
		} catch (Exception exception) {
			Log.e("Sample Mail Settings", "Failed to load signature", exception);
		} finally {
			closeCursor(cursor);
		}
		
		return result;
	}

	@Override
	public String putSettingByIndex(String user, int index, Object data) {
		try {
			database.beginTransaction();
			ContentValues args = new ContentValues();
			String settingKey = settingKeys[index];
			// The value is stored as its string form. For example, Integer 14 becomes "14" and
			// Boolean true becomes "true".
			String settingValue = String.valueOf(data);
			args.put(settingKey, settingValue);
			database.update("settings", args,
					"email = ?", new String[] { user });
			// The transaction is marked successful only after the update, so endTransaction
			// commits it. If an exception skips this line, the change is rolled back.
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
		return settingKeys[index];
	}

	@Override
	public List getSignatures(AccountInfo accountData) {
		if (accountData == null) {
			return null;
		}

		List result = new ArrayList();
		Cursor signaturesCursor = null;
		try {
			signaturesCursor = database.rawQuery(
					MailDatabase.signaturesQuery,
					new String[] { accountData.getAccountId().toString(),
							accountData.getDomainId().toString() });
			while (signaturesCursor.moveToNext()) {
				SignatureResultInfo signatureInfo = readSignature(signaturesCursor);

				result.add(signatureInfo);
			}
		} catch (Exception ex) {
		} finally {
			closeCursor(signaturesCursor);
		}
		return result;
	}

	/**
	 * Copies one settings row into result. The cursor must already sit on a row that contains
	 * every column read here.
	 */
	public void readSettings(MailSettingsInfo result, Cursor cursor) {
		result.setDefaultFolder(cursor.getInt(cursor
				.getColumnIndex("default_folder")));
		result.setNotification(cursor.getInt(cursor
				.getColumnIndex("notification")));
		result.setSignature(cursor.getInt(cursor
				.getColumnIndex("signature")));
		result.setSyncMailBox(cursor.getInt(cursor
				.getColumnIndex("sync_mail_box")));
		result.setFontSize(cursor.getInt(cursor
				.getColumnIndex("font_size")));
		
		result.setUsedStorage(cursor.getLong(cursor
				.getColumnIndex("used_storage")));
		result.setDateFormat(cursor.getString(cursor
				.getColumnIndex("date_format")));
		result.setPreview(cursor.getInt(cursor
				.getColumnIndex("preview")));
		result.setDefaultSignatureContent(cursor.getString(cursor
				.getColumnIndex("signature_content")));
	}

	@Override
	public void saveSettings(MailSettingsInfo args, AccountInfo accountData) {
		try {
			openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("email", accountData.getUserName());
			cv.put("default_folder", Long.valueOf(args.getDefaultFolder()));
			cv.put("notification", args.getNotification());
			cv.put("signature", args.getSignature());
			cv.put("font_size", args.getFontSize());
			cv.put("used_storage", args.getUsedStorage());
			cv.put("date_format", args.getDateFormat());
			cv.put("preview", args.getPreview());
			cv.put("signature_content", args
					.getDefaultSignatureContent());
			database.insert("settings", null, cv);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	@Override
	public void putSetting(String user, String key, Object newValue) {
		try {
			database.beginTransaction();
			ContentValues args = new ContentValues();
			String newValueString = String.valueOf(newValue);
			args.put(key, newValueString);
			database.update("settings", args,
					"email = ?", new String[] { user });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("Sample Mail Settings", "Failed to save setting", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void saveSignatures(List args, AccountInfo accountData) {
		if (accountData == null || args == null || args.size() == 0) {
			return;
		}

		try {
			for (Iterator iter = args.iterator(); iter.hasNext();) {
				SignatureResultInfo signature = (SignatureResultInfo) iter
						.next();
				ContentValues values = new ContentValues();
				values.put("acct_id", accountData
						.getAccountId());
				values
				.put("dom_id", accountData
						.getDomainId());

				values.put("signature_id", signature
						.getSignatureId());
				values.put("title", signature.getSignatureTitle());
				try {

					String signatureContent = signature.getSignatureContent();
					signatureContent = TextHelper.decodeUtf16(signatureContent);
					values.put("content", signatureContent);
				} catch (Exception ex) {
					Log.e("Sample Mail Settings", ex.getMessage(), ex);
					continue;
				}

				database.insert("signature", null, values);
			}
		} catch (Exception ex) {
			Log.e("Sample Mail Settings", "Failed to save signatures", ex);
		}
	}

	/**
	 * Maps the cursor's current row into a new SignatureResultInfo. The caller must have
	 * positioned the cursor first.
	 */
	public SignatureResultInfo readSignature(Cursor args) {
		SignatureResultInfo result = new SignatureResultInfo();
		result.setSignatureId(args.getInt(args
				.getColumnIndex("signature_id")));
		result.setSignatureTitle(args.getString(args
				.getColumnIndex("title")));
		result.setSignatureContent(args.getString(args
				.getColumnIndex("content")));
		return result;
	}

	@Override
	public boolean deleteSignatures(AccountInfo accountData) {
		boolean result = false;
		if (accountData == null) {
			return result;
		}
		try {
			int delStatus = database.delete("signature",
					"acct_id=? AND dom_id=?",
					new String[] { accountData.getAccountId().toString(),
							accountData.getDomainId().toString() });
			if (delStatus > 0) {
				result = true;
			}
		} catch (Exception exception) {
		}
		return result;
	}

	@Override
	public MailSettingsInfo loadSettings(String args) {
		MailSettingsInfo result = null;
		Cursor settingData = null;
		try {
			openDatabase();
			settingData = database.rawQuery(
					MailDatabase.settingsByEmailQuery, new String[] { args });

			if (settingData != null && settingData.moveToFirst()) {
				result = new MailSettingsInfo();
				readSettings(result, settingData);
			}
		} catch (Exception e) {
			Log.e("Sample Mail Settings", e.getMessage());
		} finally {
			closeCursor(settingData);
		}
		return result;
	}

}
