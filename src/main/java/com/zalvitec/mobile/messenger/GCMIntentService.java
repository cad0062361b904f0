/*
 * Receives push messages and passes them to the open XMPP connection as chat messages. onMessage
 * reads the "id" and "message" extras. processNotification splits the message and Base64-decodes
 * the sender and text. generateNotification makes sure account and mail settings exist, rebuilding
 * them from the "myPref" preferences if needed, and delivers only when the push id matches the
 * hashed user name. Registration callbacks forward the registration id to GcmRegistrar.
 */
package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.service.XmppConnection;
import com.zalvitec.mobile.utils.GcmRegistrar;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.UserNameHasher;
import com.google.android.gcm.GCMBaseIntentService;

import org.apache.commons.lang.StringUtils;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent paramIntent) {
		String str = paramIntent.getStringExtra("message");
		processNotification(context, paramIntent.getStringExtra("id"), str,
				paramIntent);
	}

	/**
	 * The first argument is the push id and the second is the raw "sender;text" payload. Any
	 * exception, including a null payload, is logged and swallowed, so a bad push never reaches
	 * the caller.
	 */
	private void processNotification(Context context,
			String paramString1, String paramString2, Intent paramIntent) {

		try {

			if (StringUtils.isBlank(paramString1)) {
				return;
			}

			String[] arrayOfString = paramString2.split(";");
			// At least two fields are needed. Extra fields after the text are ignored, so
			// "U2VuZA==;SGk=;x" uses only the first two parts.
			if ((arrayOfString != null) && (arrayOfString.length >= 2)) {
				String sender = arrayOfString[0];
				String messageText = arrayOfString[1];
				// Flag 0 is Base64.DEFAULT, and the decoded bytes become a String in the platform
				// default charset.
				generateNotification(context, new String(Base64.decode(sender,
						0)), new String(Base64.decode(messageText, 0)),
						paramString1);
			}
		}

		catch (Exception e) {

			Log.e("DubuGcmService", "processNotification", e);
		}
	}

	private static void generateNotification(Context context,
			String sender, String messageText, String paramString) {

		try {

			if (StringUtils.isBlank(paramString)) {
				return;
			}

			MailDetailParamInfo paramInfo = new MailDetailParamInfo();
			// The account and settings are read from, and written back to, the application object
			// that the context is cast to.
			DubuMessengerApplication mailApplication = (DubuMessengerApplication) context;
			AccountInfo paramAccountInfo = mailApplication.getAccountInfo();

			boolean initAccountInfo = false;

			if (paramAccountInfo == null) {
				initAccountInfo = true;

				SharedPreferences paramSharedPreferences = context
						.getApplicationContext().getSharedPreferences("myPref",
								0);
				String mailAccount = paramSharedPreferences.getString(
						"login_account", null);
				AppConfig.baseUrl = TextHelper.buildMailUrl(mailAccount);

				String mailPassword = paramSharedPreferences.getString(
						"login_password", null);
				String sessionId = paramSharedPreferences
						.getString("sessionId",
								null);
				String loginNameString = paramSharedPreferences.getString(
						"fullName",
						null);
				int loginIdInt = paramSharedPreferences.getInt("accountId", 0);
				int int1 = paramSharedPreferences.getInt("domainId", 0);
				int int2 = paramSharedPreferences.getInt("status", 0);

				// All three values must be stored, or nothing is delivered. The password is only
				// tested for presence; it is not copied into the rebuilt account.
				if ((mailAccount == null) || (mailPassword == null)
						|| (sessionId == null)) {
					return;
				}
				paramAccountInfo = new AccountInfo();
				paramAccountInfo.setAccountId(loginIdInt);
				paramAccountInfo.setDomainId(int1);
				paramAccountInfo.setUserName(mailAccount);
				paramAccountInfo.setSessionId(sessionId);
				paramAccountInfo.setFullName(loginNameString);
				paramAccountInfo.setStatus(int2);
				((DubuApplication) context).setAccountInfo(paramAccountInfo);
			}

			MailSettingsInfo paramMailSettingsInfo = mailApplication
					.getMailSettings();

			// Settings are rebuilt only when the account also had to be rebuilt in this same call.
			// A cached account with missing settings leaves the settings null, which fails the
			// delivery check below.
			if ((paramMailSettingsInfo == null) && (initAccountInfo)) {
				paramMailSettingsInfo = new MailSettingsInfo();

				SharedPreferences paramSharedPreferences = context
						.getApplicationContext().getSharedPreferences("myPref",
								0);
				paramMailSettingsInfo.setFontSize(paramSharedPreferences.getInt(
						"font_size", 1));
				paramMailSettingsInfo.setDefaultFolder(paramSharedPreferences
						.getLong("default_folder", 1L));
				paramMailSettingsInfo.setNotification(paramSharedPreferences
						.getInt("notification", 1));
				paramMailSettingsInfo.setSyncMailBox(paramSharedPreferences
						.getInt("sync_mail_box", 0));
				paramMailSettingsInfo.setSignature(paramSharedPreferences
						.getInt("signature", 0));
				paramMailSettingsInfo.setUsedStorage(paramSharedPreferences
						.getLong("used_storage", 0L));
				paramMailSettingsInfo.setDateFormat(paramSharedPreferences
						.getString("date_format", ""));
				paramMailSettingsInfo.setPreview(paramSharedPreferences
						.getInt("preview", 1));
				paramMailSettingsInfo.setDefaultSignatureContent(paramSharedPreferences
						.getString("signature_content", ""));
				((DubuApplication) context)
						.setMailSettings(paramMailSettingsInfo);
			}

			// The stored user name is hashed for comparison with the push id. A hashing failure
			// aborts the whole call as a MailException.
			String str = paramAccountInfo.getUserName();

			try {
				str = UserNameHasher.hash(str);
			} catch (Exception localException) {
				Log.e("Dubu Notification", localException.getMessage(),
						localException);
				throw new MailException("generateNotification",
						localException);
			}

			// Delivery needs a non-blank session, account status 1, settings present with
			// notification set to 1, and a push id equal to the hash, ignoring case. Any other
			// case ends silently.
			if ((paramAccountInfo != null)
					&& (!StringUtils.isBlank(paramAccountInfo.getSessionId()))
					&& (paramAccountInfo.getStatus() == 1)
					&& (paramMailSettingsInfo != null)
					&& (paramMailSettingsInfo.getNotification() == 1)
					&& (paramString.equalsIgnoreCase(str))) {

				paramInfo.setAccountId(paramAccountInfo.getAccountId());
				paramInfo.setDomainId(paramAccountInfo.getDomainId());
				paramInfo.setSessionId(paramAccountInfo.getSessionId());
				paramInfo.setUserName(paramAccountInfo.getUserName());
				paramInfo.setLoadType(2);
				// Delivery uses the static XmppConnection.instance and passes the decoded sender,
				// the unhashed user name and the decoded text.
				XmppConnection.instance.deliverPushMessage(sender,
						paramAccountInfo.getUserName(), messageText);
			}

		} catch (Exception localException1) {
			Log.e("Dubu Notification", localException1.getMessage(),
					localException1);
			// Every failure in this method is logged and rethrown as MailException to
			// processNotification.
			throw new MailException("generateNotification", localException1);
		}
	}

	/**
	 * Registration errors are ignored.
	 */
	@Override
	protected void onError(Context context, String paramString) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String paramString) {
		return super.onRecoverableError(context, paramString);
	}

	/**
	 * The new registration id is handed to GcmRegistrar.
	 */
	@Override
	protected void onRegistered(Context context, String paramString) {
		GcmRegistrar.register(context, paramString);
	}

	@Override
	protected void onUnregistered(Context context, String paramString) {
		try {
			GcmRegistrar.unregister(context, paramString);
		}

		catch (Exception localException) {
			Log.e("DubuGcmService", localException.getMessage(), localException);
			throw new MailException("onUnregistered", localException);
		}
	}
}
