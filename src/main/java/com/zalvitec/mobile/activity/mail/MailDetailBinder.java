/*
 * Fills the mail detail screen with one message. The font-size setting is read first. Then the
 * folder title and counter, the attachment summary and visibility, the subject, the sender, the To
 * and Cc rows, the receive date, the star icon and the HTML body are set in that order. Last, the
 * activity's attachment item views are rebuilt. Each step finds its views on the activity by id
 * and changes them, so the task has to run on the UI thread. An exception is logged and skips
 * every later step, which leaves the screen partly updated.
 */
package com.zalvitec.mobile.activity.mail;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.control.AttachmentItemView;
import com.zalvitec.mobile.control.DubuRecipientTextView;
import com.zalvitec.mobile.control.DubuWebView;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.net.OffsetUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.email.EmailAddress;
import com.zalvitec.mobile.utils.email.InvalidEmailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            MailViewDetailActivity

class MailDetailBinder
	implements Runnable
{

	final MailViewDetailActivity activity;
	private final MessageDetailInfo info;
	/**
	 * Used only as the context handed to each AttachmentItemView; all view lookups go through
	 * activity.
	 */
	private final MailViewDetailActivity viewContext;

	MailDetailBinder(MailViewDetailActivity detailActivity, MessageDetailInfo detailInfo, MailViewDetailActivity parentActivity)
	{
		activity = detailActivity;
		info = detailInfo;
		viewContext = parentActivity;
	}

	@Override
	public void run()
	{
		try
		{
			int fontSize = ( DubuApplication.getInstance()).getMailSettings().getFontSize();
			TextView folderTitle = (TextView)activity.findViewById(R.id.mail_view_detail_folder_title);
			// Shows the folder name, then the position over the folder's local total, e.g.
			// "Inbox(3/42)".
			folderTitle.setText((new StringBuilder(String.valueOf(activity.folderName))).append("(").append(activity.position).append("/").append(activity.currentFolder.getTotalLocal()).append(")").toString());
			LinearLayout attachmentHeader = (LinearLayout)activity.findViewById(R.id.mail_view_detail_attachments_header);
			LinearLayout attachmentContainer = (LinearLayout)activity.findViewById(R.id.mail_view_detail_attachments_content);
			ImageView hasAttachment = (ImageView)activity.findViewById(R.id.mail_view_detail_has_attachment_img);
			TextView fileNum = (TextView)activity.findViewById(R.id.mail_compose_num_file_txt);
			TextView sizeAttachment = (TextView)activity.findViewById(R.id.mail_compose_size_attachments);
			TextView attachmentCopy = (TextView)activity.findViewById(R.id.mail_detail_attachment_header_label);
			// Attachment labels start from base 15 adjusted by the font setting, in sp.
			int attachmentFontSize = OffsetUtils.applyShift(15, fontSize);
			fileNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, attachmentFontSize);
			sizeAttachment.setTextSize(TypedValue.COMPLEX_UNIT_SP, attachmentFontSize);
			attachmentCopy.setTextSize(TypedValue.COMPLEX_UNIT_SP, attachmentFontSize);
			// The summary texts and attachment rows are cleared before filling, so values from a
			// previously shown message do not remain when this one has no attachments.
			fileNum.setText("");
			sizeAttachment.setText("");
			attachmentContainer.removeAllViews();
			long totalSize;
			if (info.getAttachments() != null && info.getAttachments().size() > 0)
			{
				// Exactly one attachment uses the singular string; more use the plural string
				// formatted with the count.
				if (info.getAttachments().size() == 1)
					fileNum.setText(activity.getResources().getString(R.string.compose_attachment_file));
				else
					fileNum.setText(activity.getResources().getString(R.string.compose_attachment_files, new Object[] {Integer.valueOf(info.getAttachments().size())}));

				totalSize = 0L;
				AttachmentInfo ai;
				// The loop body runs before the update clause, so each size is added after its
				// item is fetched; sizes 1000 and 2500 give totalSize 3500.
				for (Iterator iterator = ((List<AttachmentInfo>)info.getAttachments()).iterator(); iterator.hasNext(); totalSize += ai.getSize()){
					ai = (AttachmentInfo)iterator.next();
				}

				sizeAttachment.setText((new StringBuilder("[")).append(TextHelper.formatFileSize(totalSize)).append("]").toString());
			}
			// Visibility depends on isAttachedFile alone, independently of the attachment list
			// checked above.
			if (info.isAttachedFile())
			{
				hasAttachment.setVisibility(View.VISIBLE);
				attachmentHeader.setVisibility(View.VISIBLE);
				attachmentContainer.setVisibility(View.VISIBLE);
			} else
			{
				hasAttachment.setVisibility(View.GONE);
				attachmentHeader.setVisibility(View.GONE);
				attachmentContainer.setVisibility(View.GONE);
			}
			int subjectFontSize = OffsetUtils.adjustIndex(17, fontSize);
			TextView subjectAddress = (TextView)activity.findViewById(R.id.mail_view_detaiil_subject_txt);
			subjectAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, subjectFontSize);
			// A null, empty or whitespace-only subject shows the no-subject string instead.
			if (StringUtils.isBlank(info.getSubject()))
				subjectAddress.setText(R.string.general_no_subject);
			else
				subjectAddress.setText(info.getSubject());
			int addressFontSize = OffsetUtils.adjustIndex(15, fontSize);
			DubuRecipientTextView recipientTextView = (DubuRecipientTextView)activity.findViewById(R.id.mail_view_detail_addr_from);
			recipientTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressFontSize);
			recipientTextView.setText("");
			TextView fromLabel = (TextView)activity.findViewById(R.id.mail_detail_from_label);
			fromLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressFontSize);
			// The raw sender string is the fallback. It is replaced only when it parses as an
			// EmailAddress with a non-blank address. An InvalidEmailException from parsing is
			// swallowed, so the raw text is kept.
			String fromName = info.getSenderStr();
			try{
				EmailAddress sender = new EmailAddress(fromName);
				if (!StringUtils.isBlank(sender.getAddress()))
					fromName = sender.getAddress();
			}catch (InvalidEmailException ignore) {}
			// Appended onto the text emptied a few lines above, so only this sender is shown.
			recipientTextView.append(fromName);
			RecipientLayout toView = (RecipientLayout)activity.findViewById(R.id.mail_view_detail_to_ctn_1);
			// Reset before adding, so recipients from the previous message are not kept.
			toView.reset();
			toView.setFontSize(addressFontSize);
			if (!StringUtils.isBlank(info.getTo()))
			{
				// Each entry TextHelper.splitToList returns from the To string becomes one
				// recipient; a blank To string adds none.
				List<String> toEmails = TextHelper.splitToList(info.getTo());
				String s1;
				for (Iterator<String> i1 = toEmails.iterator(); i1.hasNext(); toView.addRecipient(s1))
					s1 = i1.next();

			}
			RecipientLayout ccView = (RecipientLayout)activity.findViewById(R.id.mail_view_detail_cc_ctn_1);
			ccView.reset();
			ccView.setFontSize(addressFontSize);
			LinearLayout ccContainer = (LinearLayout)activity.findViewById(R.id.mail_view_detail_cc_ctn);
			View ccSeparator = activity.findViewById(R.id.mail_view_detail_cc_separator);
			if (!StringUtils.isBlank(info.getCc()))
			{
				List<String> ccEmails = TextHelper.splitToList(info.getCc());
				String s2;
				for (Iterator<String> i2 = ccEmails.iterator(); i2.hasNext(); ccView.addRecipient(s2))
					s2 = i2.next();

				// The cc row follows the visibility of the to row
				int toVisibility = ((LinearLayout)activity.findViewById(R.id.mail_view_detail_to_ctn)).getVisibility();
				ccContainer.setVisibility(toVisibility);
				ccSeparator.setVisibility(toVisibility);
			} else
			{
				// With a blank Cc string, both the Cc row and its separator are hidden.
				ccContainer.setVisibility(View.GONE);
				ccSeparator.setVisibility(View.GONE);
			}
			int dateFontSize = OffsetUtils.adjustIndex(15, fontSize);
			TextView recipientOfDate = (TextView)activity.findViewById(R.id.mail_view_detail_recive_date_txt);
			recipientOfDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateFontSize);
			recipientOfDate.setText(info.getReceiveDateStr());
			ImageView starIcon = (ImageView)activity.findViewById(R.id.mail_view_detail_star_icon);
			// A null star counts as 0. A value other than 0, 1 or 2 sets no image, so the icon
			// keeps whatever it showed before.
			int starInfo = 0;
			if (info.getStar() != null)
				starInfo = info.getStar();
			if (starInfo == 0)
				starIcon.setImageResource(R.drawable.star0);
			else if (starInfo == 1)
				starIcon.setImageResource(R.drawable.star1);
			else if (starInfo == 2)
				starIcon.setImageResource(R.drawable.star2);
			DubuWebView mailContent = (DubuWebView)activity.findViewById(R.id.mail_view_detail_content_txt);

			// Any load still running for the previous message is stopped and memory freed before
			// the new HTML loads. The scroll to 0,0 makes the new message start at its top.
			mailContent.stopLoading();
			mailContent.freeMemory();
			mailContent.loadHtmlContent(info.getHtmlContent(), "text/html");
			mailContent.scrollTo(0, 0);
			// attachmentViews lives on the activity and is reused across binds. The first bind
			// creates it; later binds empty it and call removeAttachmentViews before new items are
			// added.
			if (activity.attachmentViews == null){
				activity.attachmentViews = new ArrayList<AttachmentItemView>();
			}else {
				activity.attachmentViews.clear();
				activity.removeAttachmentViews();
			}
			List<AttachmentInfo> attachments = info.getAttachments();
			if (attachments != null){
				AttachmentItemView attView;
				for (Iterator<AttachmentInfo> iterator2 = attachments.iterator(); iterator2.hasNext(); activity.attachmentViews.add(attView)){
					AttachmentInfo attachment = iterator2.next();
					// Each item is built from the mail_detail_attachment layout with
					// attachmentContainer as its parent. It is also recorded in attachmentViews so
					// the next bind can remove it.
					attView = new AttachmentItemView(R.layout.mail_detail_attachment, viewContext, attachmentContainer, attachment);

				}
			}
			((LinearLayout)activity.findViewById(R.id.message_view_header_container)).setPadding(0, 0, 0, 0);
		}
		catch (Exception e){
			// A lookup of a missing view, or a cast that fails, ends up here; only a log entry is
			// written.
			Log.e("Dubu Mail Detail", "", e);
		}
	}
}
