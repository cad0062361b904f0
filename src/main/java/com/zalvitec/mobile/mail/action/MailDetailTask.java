/*
 * Fetches one message's detail through the shared MailTransport and applies it in one of three
 * ways chosen by the constructor's actionType. Mode 2 stores the message in the local database
 * under its folder and may post a notification; mode 1 shows the body and attachments on
 * MailViewDetailActivity when the uid matches; any other value fills the body and attachments of
 * MailComposeActivity. doInBackground and onPostExecute only delegate to loadDetail and
 * applyDetail, and a null result or a cancelled task leaves the screen unchanged.
 */
package com.zalvitec.mobile.mail.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.NotificationMessageInfo;
import com.zalvitec.mobile.control.DubuWebView;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.api.mail.MailDetailApi;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.mobile.transport.MailTransport;

import org.apache.commons.lang.StringUtils;

public class MailDetailTask extends CompatAsyncTask {
	
	
	private BaseActivity activity;
	private MailDetailParamInfo paramInfo;
	private MailTransport dataManager;
	private Context context;
	static MailDetailTask instance = null;
	/**
	 * 2 stores and notifies, 1 updates the detail screen, anything else updates the compose
	 * screen.
	 */
	private int mode = 1;
	 /**
	  * Built in the mode-2 path just before showNotification reads it; until then it is null.
	  */
	 private NotificationMessageInfo notificationInfo;
	
	public MailDetailTask(BaseActivity activity, MailDetailParamInfo model,
			DubuWebView contentView, Context context, int actionType) {
		this.activity = activity;
		this.paramInfo = model;
		// The transport comes from its shared instance, not from the caller.
		this.dataManager = MailTransport.getInstance();
		this.context = context;
		
		this.mode = actionType;
	}

	protected MessageDetailLocalInfo loadDetail(String... params) {

		// A cancelled task skips the fetch and returns null, which applyDetail treats as nothing
		// to do.
		if (this.isCancelled()) {
			return null;
		}

		// The request is built only from the MailDetailParamInfo given to the constructor.
		return this.dataManager.getMessageDetail(this.paramInfo);
	}

	protected void applyDetail(MessageDetailLocalInfo result) {

		if (result != null) {
			// Store the message locally and notify the user
			if (mode == 2) {
			// context must be the DubuApplication instance, since it is cast to read the current
			// account; showNotification relies on the same cast.
			AccountInfo currentAccount = ((DubuApplication) context)
					.getAccountInfo();
			MailDetailApi mailDetailService = new MailDetailServiceImpl(context,
					null, "zalvitec.db");
			FolderService folderService = new FolderService(context, null,
					"zalvitec.db");
			// The message's folder name is resolved to the current account's local folder and its
			// id set on the result before saving, so that folder must already exist locally.
			FolderInfo folder = folderService.getFolderByPath(
					result.getFolderName(), currentAccount);
			result.setFolderId(folder.getId());
			mailDetailService.saveMessageDetail(result);
			// The notification names the stored mail's sender and subject.
			notificationInfo = new NotificationMessageInfo(result.getFolderName() + "\r\n"
					+ result.getSender() + "\r\n\r\n" + result.getMessageId() + "\r\n" + result.getSubject());
				// Runs only after the save, and puts the same folder's name and object into the
				// notification intent.
				showNotification(result, folderService,folder);
			} else if (mode == 1) {
				
				if (result != null && !isCancelled()) {
					try {
						
						// A detail whose mail uid differs from the uid the screen shows is
						// dropped; if the host is not a MailViewDetailActivity the cast throws and
						// the catch below logs it.
						if (result.getIdMail().toString().equals(((MailViewDetailActivity)activity).getMessageUid())) {
												
						
						// The body is saved on the activity, loaded as text/html into its content
						// view, and the view is scrolled back to the top-left.
						String htmlContent = result.getBodyMessage();
						// If activity is MailViewDetailActivity
						if (activity instanceof MailViewDetailActivity) {
							
							((MailViewDetailActivity) activity)
									.saveHtmlContent(htmlContent);
							((MailViewDetailActivity) activity).contentView
									.loadHtmlContent(htmlContent, "text/html");
							((MailViewDetailActivity) activity).contentView
									.scrollTo(0, 0);
							// Attachment names are passed on only when the array is non-null and
							// non-empty.
							if (result.getAttachmentNames() !=null && result
									.getAttachmentNames().length > 0)
								((MailViewDetailActivity) activity)
										.saveAttachments(result
												.getAttachmentNames());
						}
					}
					} catch (Exception ex) {
						Log.e("Dubu Mail Detail",
								ex.getMessage(), ex);
					}
				}
			} else {
				// Every mode other than 1 and 2 lands here; a host that is not a compose screen is
				// skipped without error.
				if (result != null && !isCancelled()) {
					try {
						String htmlContent = result.getBodyMessage();

						if (activity instanceof MailComposeActivity) {
							((MailComposeActivity) activity)
									.updateHtmlContent(htmlContent);

							if (result.getAttachmentNames() !=null && result
									.getAttachmentNames().length > 0) {
								// A new service is opened on the same database file for each
								// result.
								MailDetailServiceImpl mailDetailService = new MailDetailServiceImpl(
										context, null,
										"zalvitec.db");

								// Attachment rows still missing for these names under this mail id are
								// stored before the same names are added to the compose screen.
								mailDetailService.insertMissingAttachments(result
										.getAttachmentNames(),
										((MailComposeActivity) activity)
												.getMailId());

								((MailComposeActivity) activity)
										.addAttachmentArray(result
												.getAttachmentNames());
							}
						}
					} catch (Exception ex) {
						Log.e("Dubu Compose", ex.getMessage(),
								ex);
					}
				}
			}
		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.loadDetail((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.applyDetail((MessageDetailLocalInfo) result);
	}

	 /**
	  * The text is the sender name, or the address when the name is blank, then a dash and the
	  * subject: an empty name with address X and subject Y gives X-Y. It is posted only for an
	  * account with a non-blank session id whose mail settings have notification set to 1.
	  */
	 private void showNotification(MessageDetailLocalInfo result , FolderService service ,FolderInfo folder) {
         
	        try {
	            // Get title and content
	            String title = context.getString(R.string.mail_notification_title);
	            StringBuilder bldMessage = new StringBuilder();

	            // Append sender information
	            if (!StringUtils.isBlank(notificationInfo.getPersonal())) {

	            	bldMessage.append(notificationInfo.getPersonal());

	            } else {

	            	bldMessage.append(notificationInfo.getAddress());

	            }
	            
	            bldMessage.append("-").append(notificationInfo.getSubject());

	            // Get account information and setting information
	            AccountInfo currentAccount = ((DubuApplication) context).getAccountInfo();
	            MailSettingsInfo mailSetting = ((DubuApplication) context).getMailSettings();

	            // If allowed to Notification
	            if (currentAccount != null && !StringUtils.isBlank(currentAccount.getSessionId())
	                    && mailSetting != null && mailSetting.getNotification() == 1) {

	                // Notification opens the detail page
	                int icon = R.drawable.notify_mail;
	                long when = System.currentTimeMillis();
	                NotificationManager notificationManager = (NotificationManager) context
	                        .getSystemService(Context.NOTIFICATION_SERVICE);

	                // init notification
	                Notification notification = new Notification(icon, title, when);

	                // init intent
	                Intent notificationIntent = new Intent(context, MailViewDetailActivity.class);
	                notificationIntent.putExtra("message_id", String.valueOf(result.getLocalMessageId()));
					notificationIntent.putExtra("message_uid",String.valueOf(result.getIdMail()));
	                notificationIntent.putExtra("folderName", folder.getName());
	                notificationIntent.putExtra("folderInfo", folder);
	                notificationIntent.putExtra("position", 1);
	                // With CLEAR_TOP and SINGLE_TOP, a MailViewDetailActivity already running has
	                // the activities above it cleared and receives this intent through onNewIntent
	                // instead of a new instance being created.
	                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so
	                // this message's extras are the ones delivered.
	                PendingIntent pendingIntent = PendingIntent
	                        .getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	                // Set detail information to notification
	                notification.setLatestEventInfo(context, title, bldMessage.toString(), pendingIntent);
	                // AUTO_CANCEL removes the notification when it is tapped; sound and vibration
	                // use the device defaults.
	                notification.flags |= Notification.FLAG_AUTO_CANCEL;

	                // notification sound
	                notification.defaults |= Notification.DEFAULT_SOUND;

	                // default vibration
	                notification.defaults |= Notification.DEFAULT_VIBRATE;

	                // The notification id is always 0, so each new mail notification replaces the
	                // previous one instead of stacking.
	                notificationManager.notify(0, notification);
	            }

	        } catch (Exception ex) {
	            // Any failure while building or posting is logged and no notification appears; the
	            // message stored earlier is unaffected.
	            Log.e("Dubu Mail Detail", "", ex);
	        }

	    }
}
