/*
 * Serves the mail detail screen. It reads a stored message and copies it into a MessageDetailInfo,
 * and it downloads attachments. getDetail, loadPreviousDetail and loadNextDetail each fetch a
 * MailItem from the store and pass it, with a new MessageDetailInfo, to fillMessageDetail. That
 * method copies the fields, formats the receive date with the application's mail settings, and
 * asks the store to build attachments using the activity kept from the constructor. openAttachment
 * builds a download URL from AppConfig.baseUrl, saves the file through HttpHelper, attaches a
 * media Uri and records the result in the store. The save methods pass straight to the store.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.mail.data.store.AttachmentStore;
import com.zalvitec.mobile.mail.store.MessageStore;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.mail.provider.AvatarProvider;
import com.zalvitec.mobile.mail.model.MailItem;
import com.zalvitec.mobile.service.api.mail.MailDetailApi;
import com.zalvitec.mobile.utils.HttpHelper;

import java.io.File;
import java.util.Date;

public class MailDetailServiceImpl implements MailDetailApi {

    private AttachmentStore messageDetailStore;

    /**
     * Set only when the constructor's context is an Activity, otherwise null. buildAttachments
     * then receives null.
     */
    private BaseActivity activity;

    public MailDetailServiceImpl(Context context, String accountId, String domainId) {
        messageDetailStore = new MessageStore(context, accountId, domainId);
        // The cast is unchecked, so any Activity passed here must be a BaseActivity or the
        // constructor throws ClassCastException.
        if (context instanceof Activity) {
            activity = (BaseActivity) context;
        }
    }

    /**
     * Writes into messageDetailInfo in place, and a null message leaves it unchanged. Results
     * reach the caller only through a non-null argument, because an object created here is not
     * returned; every caller in this class passes a fresh one.
     */
    private void fillMessageDetail(MailItem message, MessageDetailInfo messageDetailInfo) {
        if (message != null) {
            if (messageDetailInfo == null) {
                messageDetailInfo = new MessageDetailInfo();
            }

            messageDetailInfo.setId(message.getId());
            messageDetailInfo.setMesId(message.getMessageId());
            messageDetailInfo.setUid(message.getUid());
            messageDetailInfo.setFolderId(message.getLocalFolderId());
            messageDetailInfo.setSubject(message.getSubject());
            messageDetailInfo.setSenderStr(message.getSender());
            messageDetailInfo.setHtmlContent(message.getHtmlContent());
            messageDetailInfo.setTextContent(message.getTextContent());
            messageDetailInfo.setDate(Long.valueOf(message.getDate()));

            // When no settings are loaded, the fixed pattern is used: two-digit day-month,
            // four-digit year, the weekday name in parentheses, then 12-hour time with an AM/PM
            // marker.
            MailSettingsInfo mailSettings = DubuApplication.getInstance().getMailSettings();
            messageDetailInfo.setReceiveDateStr(DateFormatHelper.formatDate(new Date(messageDetailInfo.getDate()), mailSettings != null ? mailSettings.getDateFormat() : "dd-MM-yyyy (EEEE) h:mm a"));

            //attachment
            if (message.getHasAttachment() == 1) {
                // Attachments are filled only when has_attachment is 1. Otherwise the attachment fields
                // keep their previous values.
                messageDetailInfo.setAttachedFile(true);
                // Must run after the id, uid and folder setters above, because buildAttachments is
                // handed this same, partly filled object.
                messageDetailInfo.setAttachments(messageDetailStore.buildAttachments(activity, messageDetailInfo));
            }

            messageDetailInfo.setTo(message.getToList());
            messageDetailInfo.setCc(message.getCcList());
            messageDetailInfo.setBcc(message.getBccList());

            messageDetailInfo.setStar(message.getStar());
            messageDetailInfo.setLoadedContent(message.getLoadedContent());

            messageDetailInfo.setSeen(message.isRead());
        }
    }

    @Override
    public MessageDetailInfo getDetail(MessageDetailInfo messageDetailInfo) {
        // Only the id of the argument is used. If the store returns null, the caller gets a blank
        // MessageDetailInfo rather than null.
        MailItem message = messageDetailStore.findMessageById(messageDetailInfo.getId());
        MessageDetailInfo messageInfo = new MessageDetailInfo();
        fillMessageDetail(message, messageInfo);
        return messageInfo;
    }

    @Override
    public MessageDetailInfo loadPreviousDetail(MessageDetailInfo messageDetailInfo, Long folderId, SearchInfo searchInfo) {
        MessageDetailInfo messageInfo = null;
        // A null argument returns null without querying the store.
        if (messageDetailInfo == null) {
            return messageInfo;
        }

        try {
            // The neighbour is found from the current message's date and uid, limited to folderId
            // or to the search.
            MailItem	message = messageDetailStore.findNewerMessage(messageDetailInfo.getDate(), messageDetailInfo.getUid(), folderId, searchInfo);
		// The result is created before filling. An exception during fillMessageDetail therefore
		// returns a partly filled object, and one in findNewerMessage returns null.
		messageInfo = new MessageDetailInfo();
            fillMessageDetail(message, messageInfo);
        }
        catch (Exception e) {
            // String.valueOf keeps a null exception message from reaching Log.e as null.
            Log.e("", String.valueOf(e.getMessage()), e);
        }
        return messageInfo;
    }

    @Override
    public File openAttachment(Activity activity, AttachmentInfo attachInfo, MailDetailParamInfo detailParamInfo) {
        // Any exception while building the URL, downloading or recording sets the result to null.
        // attachInfo may still keep an attachment id or Uri that was set before the failure.
        File file = null;
        try{
            // Query parameters are appended in this fixed order; the file name is URL-encoded, the
            // other values are added as they are.
            StringBuilder url = new StringBuilder(String.valueOf(AppConfig.baseUrl)).append("downloadfile.html?");
            url.append("action=download");
            url.append("&id=");
            url.append(detailParamInfo.getIdMail());
            url.append("&filename=");
            url.append(Uri.encode(attachInfo.getFileName()));
            url.append("&folderName=");
            url.append(detailParamInfo.getFolderName());
            url.append("&sessionId=");
            url.append(detailParamInfo.getSessionId());
            url.append("&userName=");
            url.append(detailParamInfo.getUserName());
            url.append("&fetchType=thumb");

            // The directory of this database path is passed to the download as its target
            // location.
            String dbPath = new ContextWrapper(activity).getDatabasePath("zalvitec.db_att").toString();
            long fileId;
            // A missing id is replaced with the current time in milliseconds and written back. A
            // later open of the same attachInfo therefore reuses that id and file name.
            if (attachInfo.getAttachmentId() == null) {
                fileId = System.currentTimeMillis();
                attachInfo.setAttachmentId(fileId);
            } else {
                fileId = attachInfo.getAttachmentId().longValue();
            }
            // The file is saved next to the "zalvitec.db_att" database path, named by fileId.
            file = HttpHelper.downloadFile(url.toString(), String.valueOf(fileId), dbPath);

            // Uses the same fileId as the downloaded file's name, so the Uri and the file refer to
            // one attachment.
            Uri uri = AvatarProvider.getMediaUri("wms", fileId);

            attachInfo.setContentUri(uri.toString());
            attachInfo.setUri(uri);
            attachInfo.setFile(file);

            // Called last, so the store sees the Uri, content Uri and file set above.
            messageDetailStore.downloadAttachment(attachInfo);

        }catch (Exception e){
            file = null;
            Log.e("", String.valueOf(e.getMessage()), e);
        }

        return file;
    }

    @Override
    public MessageDetailInfo loadNextDetail(MessageDetailInfo messageDetailInfo, Long folderId, SearchInfo searchInfo) {
        MessageDetailInfo messageInfo = null;
        if (messageDetailInfo == null) {
            return messageInfo;
        }

        try {
            // Same handling as loadPreviousDetail, but the lookup goes through findOlderMessage.
            MailItem message = messageDetailStore.findOlderMessage(messageDetailInfo.getDate(), messageDetailInfo.getUid(), folderId, searchInfo);
            messageInfo = new MessageDetailInfo();
            fillMessageDetail(message, messageInfo);
        }
        catch (Exception e) {
            // Unlike loadPreviousDetail, this logs only the message text, without the stack trace.
            Log.e("", e.getMessage());
        }
        return messageInfo;
    }

    @Override
    public boolean saveMessageDetail(MessageDetailLocalInfo detailLocalInfo) {
        return messageDetailStore.saveMessageDetail(detailLocalInfo);
    }

    @Override
    public boolean saveHtmlContent(Long messageId, String htmlContent) {
        return messageDetailStore.saveHtmlContent(messageId, htmlContent);
    }

    @Override
    public boolean downloadAttachments(AttachmentInfo[] attachInfos, MessageDetailInfo messageDetailInfo) {
            return messageDetailStore.saveAttachments(attachInfos, messageDetailInfo);
    }

    public boolean insertMissingAttachments(AttachmentInfo[] uIDs, String mesId) {
        return messageDetailStore.insertMissingAttachments(uIDs, mesId);
    }
}
