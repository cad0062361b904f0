/*
 * Contract for message details and attachments: stepping to a newer or older message around one
 * mail item within a folder and search, and fetching a message by id. It also covers building,
 * downloading and saving attachments and saving message detail content.
 */
package com.zalvitec.mobile.mail.data.store;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.mail.model.MailItem;

import java.util.List;

public interface AttachmentStore {
	MailItem findNewerMessage(Long accountId, Long mailItemId,Long folderId, SearchInfo params);


	MailItem findOlderMessage(Long accountId, Long mailItemId,Long folderId, SearchInfo searchInfo);


	MailItem findMessageById(Long messageId);


	/**
	 * Returns a raw List, so element types are unchecked at compile time.
	 */
	List buildAttachments(BaseActivity activity, MessageDetailInfo messageDetailInfo);

	boolean downloadAttachment(AttachmentInfo attachmentInfo);

	boolean saveAttachments(AttachmentInfo [] attachmentInfos, MessageDetailInfo messageDetailLocalInfo);

	boolean insertMissingAttachments(AttachmentInfo[] messages, String fileName);


	boolean saveMessageDetail(MessageDetailLocalInfo messageDetailInfo);


	/**
	 * Stores the message's HTML body and marks it loaded.
	 */
	boolean saveHtmlContent(Long messageId, String htmlContent);


}
