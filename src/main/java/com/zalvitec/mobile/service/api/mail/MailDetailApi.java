/*
 * Declares the operations on one message's detail. It covers fetching the detail, stepping to the
 * previous or next message by id within a SearchInfo, opening an attachment as a File from an
 * Activity, downloading attachments, and storing the detail or its HTML content. The save and
 * download calls report success as a boolean.
 */
package com.zalvitec.mobile.service.api.mail;

import android.app.Activity;

import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;

import java.io.File;

public interface MailDetailApi {
	MessageDetailInfo getDetail(MessageDetailInfo detail);

	MessageDetailInfo loadPreviousDetail(MessageDetailInfo detail, Long id, SearchInfo info);

	File openAttachment(Activity context, AttachmentInfo attachmentInfo, MailDetailParamInfo detailParam);

	boolean saveMessageDetail(MessageDetailLocalInfo messageDetailParamInfo);

	boolean saveHtmlContent(Long messageId, String htmlContent);

	boolean downloadAttachments(AttachmentInfo[] attachments, MessageDetailInfo detail);

	MessageDetailInfo loadNextDetail(MessageDetailInfo messageDetailInfo, Long messageId, SearchInfo search);

}
