/*
 * Runs the mail compose screen. onCreate inflates the layout, then initComposer builds a
 * ComposeMessageInfo from the logged-in account and wires the widgets to one
 * MailComposeController, and only then bindMessage reads the "cmd", "folderName" and
 * "messageDetailList" extras to fill recipients, subject, body, quoted original and attachments
 * for the chosen mode. Each attachment is recorded in composeInfo, which drives the count and size
 * labels, and is shown as an AttachmentItemView. Local files are uploaded by ComposeUploadTask; a
 * missing original body or attachment list is fetched asynchronously by MailDetailTask or
 * ComposeTemplateTask. If no account is available, composeInfo and the controller stay null.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.GetMessage2ComposeInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.control.AttachmentItemView;
import com.zalvitec.mobile.control.DubuEditText;
import com.zalvitec.mobile.control.DubuWebView;
import com.zalvitec.mobile.control.EmoticonPanel;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.net.OffsetUtils;
import com.zalvitec.mobile.mail.action.ComposeTemplateTask;
import com.zalvitec.mobile.mail.action.ComposeUploadTask;
import com.zalvitec.mobile.mail.action.MailComposeController;
import com.zalvitec.mobile.mail.action.MailDetailTask;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.mobile.utils.KeyboardUtils;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.view.DubuCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Activity holding the compose state; the public methods below can be called from outside it to
 * change attachments, recipients and the quoted original.
 */
public class MailComposeActivity extends BaseActivity {

	/**
	 * Receives the click, touch, focus and checked-change events of the compose widgets; set only
	 * in initComposer when account info exists.
	 */
	private MailComposeController actionListener = null;
	
	/**
	 * Holds the session credentials, compose id, sender line, quoted original HTML and the
	 * attachment list whose totals feed updateAttachmentCount.
	 */
	private ComposeMessageInfo composeInfo = null;
	/**
	 * At most one template load runs: a new request cancels the previous task before replacing it.
	 */
	private ComposeTemplateTask composeLoadTask = null;
	/**
	 * Target for contacts returned from the picker and for focusEditor calls; stays null until
	 * setRecipientLayout is called.
	 */
	private RecipientLayout recipientLayout = null;
	/**
	 * No method here assigns it; while it is 0, setEmoticonVisibility leaves the panel and page
	 * heights unchanged.
	 */
	int emoticonMaxHeight = 0;
	/**
	 * Set to the screen height in onCreate; used, minus topInset, as the message page height while
	 * emoticons are shown.
	 */
	private int messagePageHeight = 0;
	/**
	 * Set by focusOnEditableContent; toggleEmoticons does nothing while it is false.
	 */
	boolean contentFocused;
	/**
	 * Subtracted from both the emoticon panel height and the message page height.
	 */
	int topInset = 0;

	/**
	 * Created lazily by openAttachment or updateHtmlContent, whichever runs first, and reused
	 * afterwards.
	 */
	private MailDetailServiceImpl mailService = null;
	/**
	 * Rebuilt or overwritten for each attachment action, so it always describes the last message
	 * used.
	 */
	private MailDetailParamInfo detailParams = null;
	private List attachmentViews = null;
	/**
	 * Only one original-message load is kept; loadOriginalMessage cancels the previous one.
	 */
	private MailDetailTask origMessageLoadTask = null;
	private EmoticonPanel emoticonPanel;
	/**
	 * Read from the intent; element 0 is the source message for draft, share, reply and forward,
	 * and for openAttachment and updateHtmlContent.
	 */
	private ArrayList messageDetailList;
	/**
	 * Set only on the draft path and on the generic cmd path of bindMessage.
	 */
	private String mailId;
	public String mailUid;

	/**
	 * Shows the attachments header and appends a row view. It does not add to composeInfo, so
	 * callers add the attachment there first, otherwise updateAttachmentCount would show the old
	 * count.
	 */
	private AttachmentItemView addAttachmentView(File file,
			AttachmentInfo wAttachInfo, Uri uri) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.mail_compose_attachments_header);
		ll.setVisibility(View.VISIBLE);

		AttachmentItemView aiView = null;
		LinearLayout layout = (LinearLayout) findViewById(R.id.mail_compose_attachments_content);

		// A local file replaces the passed info with a new one built from the file's name and
		// length.
		if (file != null) {
			wAttachInfo = new AttachmentInfo(file.getName(), file.length(),file, uri);
		}

		aiView = new AttachmentItemView(R.layout.mail_compose_attachment,this, layout, wAttachInfo);
		if (attachmentViews == null) {
			attachmentViews = new ArrayList();
		}

		attachmentViews.add(aiView);

		// The labels are read from composeInfo totals, not from the number of views.
		updateAttachmentCount();

		actionListener.setAttachmentsVisible(View.VISIBLE);

		return aiView;
	}

	/**
	 * Launch helper; the ArrayList goes in as a Serializable extra, which is why bindMessage reads
	 * it back with getSerializableExtra. cmd selects the compose mode.
	 */
	public static void start(Context c, String folderName,ArrayList messageDetailList, int cmd) {
		Intent it = new Intent(c, MailComposeActivity.class);
		it.putExtra("folderName", folderName);
		it.putExtra("cmd", cmd);
		it.putExtra("messageDetailList", messageDetailList);
		c.startActivity(it);
	}

	/**
	 * Handles the contact picker result (request code 2). Any failure is logged and rethrown as
	 * MailException.
	 */
	private void addContactsFromIntent(Intent data) {

		try {
			Bundle extras = data.getExtras();

			// type 1 adds single contacts, type 2 adds a group
			int type = extras.getInt("type", 1);

			// Entries are ignored when no recipient layout has been set or the list is missing.
			if (type == 1) {

				ArrayList<String> contacts = extras.getStringArrayList("contacts");
				if (this.recipientLayout != null && contacts != null) {
					for (String nameEmail : contacts) {
						this.recipientLayout.addRecipientQuietly(nameEmail);
					}
				}
			} else if (type == 2) {
				// Missing keys fall back to 0, and getLong's 0 is boxed into the Long id.
				int wAbType = extras.getInt("abType");
				String wGroupName = extras.getString("groupName");
				Long wGroupId = extras.getLong("groupId");
				int wGroupType = extras.getInt("groupType");
				int wAffProvId = extras.getInt("affProvId", 0);

				GroupInfo wGroup = new GroupInfo();
				wGroup.setAbType(wAbType);
				wGroup.setName(wGroupName);
				wGroup.setServerId(wGroupId);
				wGroup.setGroupType(wGroupType);
				wGroup.setAff_prov_id(wAffProvId);

				if (this.recipientLayout != null) {
					this.recipientLayout.addGroup(wGroup);
				}
			}
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
			throw new MailException("addContactFromAB", ex);
		}
	}

	/**
	 * Fetches the original message body from the server. Session fields come from composeInfo, and
	 * folder and uid come from the message. The result is loaded into the quoted web view.
	 */
	private void loadOriginalMessage(MessageDetailInfo messInfo) {
		MailDetailParamInfo wParam = new MailDetailParamInfo();
		wParam.setAccountId(composeInfo.getAccountId());
		wParam.setDomainId(composeInfo.getDomainId());
		wParam.setSessionId(composeInfo.getSessionId());
		wParam.setUserName(composeInfo.getUserName());
		wParam.setFolderName(messInfo.getFolderName());
		wParam.setIdMail(messInfo.getUid());

		// Cancels a still running load so that two results cannot race into the same web view.
		if (this.origMessageLoadTask != null) {
			this.origMessageLoadTask.cancel(true);
			this.origMessageLoadTask = null;
		}

		DubuWebView dubuWebView = (DubuWebView) findViewById(R.id.mail_compose_orig_content_txt);

		this.origMessageLoadTask = new MailDetailTask(this, wParam, dubuWebView,null, 3);

		this.origMessageLoadTask.executeCompat(new String[0]);
	}

	// mode: 1 compose, 2 reply, 3 forward, 4 share, 5 draft, 6 forward without subject prefix, 7 reply all, 8 forward several
	private void bindMessageToView(MessageDetailInfo messInfo, int mode) {
		// Only modes other than 2, 7, 3 and 6 use a cleaned body as editable content; the quoting
		// modes keep the raw HTML for setOrigMessageContent instead. content stays "" when the
		// message has no HTML.
		try {
				String content = "";


				String htmlContent = messInfo.getHtmlContent();
				System.currentTimeMillis();
				// Example: a draft (mode 5) whose HTML is "<html><body><p>Hi</p></body></html>"
				// yields "<p>Hi</p>".
				if ((!StringUtils.isBlank(htmlContent))&& mode!=2&& mode!=7&& mode!=3&& mode!=6) {
					// keep only the cleaned inner html of the body
					org.htmlcleaner.HtmlCleaner cleaner = new org.htmlcleaner.HtmlCleaner();
					org.htmlcleaner.CleanerProperties whitelist = cleaner.getProperties();
					
					// Comments are dropped; namespaces are ignored; entities and special
					// characters are left untranslated; empty elements are not collapsed.
					whitelist.setNamespacesAware(false);
					whitelist.setAdvancedXmlEscape(false);
					whitelist.setOmitComments(true);
					whitelist.setUseEmptyElementTags(false);
					whitelist.setTranslateSpecialEntities(false);
					whitelist.setRecognizeUnicodeChars(false);

					// The recursive lookup finds the body element at any depth, and only its inner
					// HTML is kept.
					content = cleaner.getInnerHtml(cleaner.clean(htmlContent).findElementByName("body", true));
					
				}
				
				System.currentTimeMillis();
				System.currentTimeMillis();

				// Modes built on an existing message: reply, reply all, forward, forward without
				// prefix and draft.
				if (mode == 2|| mode == 7|| mode == 3|| mode == 6|| mode == 5) {
					
					RecipientLayout layout = (RecipientLayout) findViewById(R.id.mail_compose_to_ctn_1);
					RecipientLayout cc = (RecipientLayout) findViewById(R.id.mail_compose_cc_ctn_1);

					if (mode == 2) {
						layout.addRecipient(messInfo.getSenderStr());
					} else if (mode == 5) {
						layout.addRecipient(messInfo.getTo());
					} else if(mode == 7){
						
						layout.addRecipient(messInfo.getSenderStr());
						
						String sCc = messInfo.getCc();
						String sTo = messInfo.getTo();
						
						// Each ";"-separated piece becomes one recipient.
						String[] listCc = sCc.split(";");
						String[] listTo = sTo.split(";");
						
						DubuApplication app = (DubuApplication) this.getApplication();
						AccountInfo acctInfo = app.getAccountInfo();
						int iPos = -1;
						// skip the own address when replying to all
						for(String sCco : listTo){
							iPos = sCco.indexOf(acctInfo.getUserName());
							if(iPos<0){
								layout.addRecipient(sCco);								
							}
						}
						
						for(String sCc2 : listCc){							
							iPos = sCc2.indexOf(acctInfo.getUserName());
							if(iPos<0){
								cc.addRecipient(sCc2);								
							}
						}
						
					}

					LinearLayout moldLayout = (LinearLayout) findViewById(R.id.mail_compose_reply_content);
					View seperator = findViewById(R.id.mail_compose_separator_org_msg);

					DubuWebView origMessContent = (DubuWebView) findViewById(R.id.mail_compose_orig_content_txt);
					EditText subject = (EditText) findViewById(R.id.mail_compose_subject_txt);
					DubuEditText body = (DubuEditText) findViewById(R.id.mail_compose_content_txt);

					// The quoting modes show the separator and the original message below the
					// editable body.
					if (mode == 2|| mode == 7|| mode == 3 || mode == 6) {
						seperator.setVisibility(View.VISIBLE);
						moldLayout.setVisibility(View.VISIBLE);
						
						// setOrigMessageContent has to run first because it stores the HTML in
						// composeInfo that the next line loads. When the original body is blank,
						// it stores "" and starts an async load.
						setOrigMessageContent(messInfo,content, mode);
						origMessContent.loadHtmlContent(composeInfo.getOrigMessContent(), "text/html");

						if (mode == 2|| mode == 7) {
							subject.setText(getString(R.string.compose_subject_reply, messInfo.getSubject()));
							
						} else if (mode == 3|| mode == 6) {

							// Mode 3 prefixes the subject through a string resource; mode 6 keeps
							// it unchanged.
							if (mode == 3) {
								subject.setText(getString(R.string.compose_subject_forward, messInfo.getSubject()));
							} else {
								subject.setText(messInfo.getSubject());
							}
							// Only forwarding modes carry the original attachments over.
							addAttachments(messInfo,messInfo.getAttachments(), mode);
						}
						appendSignature();

					} else {
					
						// Draft restore: the draft's uid is recorded in composeInfo, and subject,
						// cleaned body, cc and attachments are put back into the fields.
						composeInfo.setUid(messInfo.getUid());
						seperator.setVisibility(View.GONE);
						subject.setText(messInfo.getSubject());
						body.setHtml(content);
						cc.addRecipient(messInfo.getCc());

						addAttachments(messInfo,messInfo.getAttachments(),mode);
					}

					// Replies and drafts start in the body; forwards start in the To field.
					if (mode == 2 || mode == 5 || mode == 7) {
						body.requestFocus();
					} else if (mode == 3 || mode == 6) {
						layout.focusEditIfNeeded(true);
					}
				} else if (mode == 4) {
					((RecipientLayout) findViewById(R.id.mail_compose_to_ctn_1)).addRecipient(messInfo.getSenderStr());
					appendSignature();
					((EditText) findViewById(R.id.mail_compose_subject_txt)).requestFocus();

					// Shared content arrives in EXTRA_STREAM as one Uri or as a list of Uris, and
					// each one is attached and uploaded.
					Bundle bundle = getIntent().getExtras();
					if (bundle != null) {
						if (bundle.containsKey(Intent.EXTRA_STREAM)) {
							Object uriObject = bundle.get(Intent.EXTRA_STREAM);
							if (uriObject instanceof Uri) {
								addAttachmentFromUri((Uri) uriObject);
							} else if (uriObject instanceof ArrayList) {
								ArrayList<Uri> uriList = (ArrayList<Uri>) uriObject;
								if (uriList != null) {
									for (Uri uri : uriList) {
										addAttachmentFromUri(uri);
									}
								}
							}
						}
					}
				} else {
					// Covers plain compose and any other mode. The signature is applied first,
					// then the cleaned body is set.
					appendSignature();
					DubuEditText eTxtBody = (DubuEditText) findViewById(R.id.mail_compose_content_txt);
					eTxtBody.setHtml(content);

				}
			
				System.currentTimeMillis();
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
			throw new MailException("bindingInfo2GUI", ex);
		}

	}

	/**
	 * Adds one attachment of the source message. It refreshes detailParams with that message,
	 * registers the attachment in composeInfo before creating the view so the count includes it,
	 * and puts the view in mode 2 with a silent download. Failures are logged and swallowed, so
	 * the loop in addAttachments continues with the next item.
	 */
	private void addAttachmentFromMessage(MessageDetailInfo pMsgDetail,AttachmentInfo pAttachInfo) {

		try {
			if (this.detailParams == null) {
				this.detailParams = new MailDetailParamInfo();
			}
			this.detailParams.setAccountId(composeInfo.getAccountId());
			this.detailParams.setDomainId(composeInfo.getDomainId());
			this.detailParams.setSessionId(composeInfo.getSessionId());
			this.detailParams.setUserName(composeInfo.getUserName());
			this.detailParams.setFolderName(pMsgDetail.getFolderName());
			this.detailParams.setIdMail(pMsgDetail.getUid());

			Uri ur = null;

			// A blank content Uri leaves the view's Uri null.
			if (!StringUtils.isBlank(pAttachInfo.getContentUri())) {
				ur = Uri.parse(pAttachInfo.getContentUri());
				pAttachInfo.setUri(ur);
			}

			composeInfo.addAttachment(pAttachInfo);

			AttachmentItemView aiView = addAttachmentView(null,pAttachInfo, ur);
			aiView.setMode(2);
			aiView.downloadSilently(true);

		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);

		}
	}

	/**
	 * Builds the quoted original for modes 2, 3 and 7: a rule, then From, To, optional Cc, Date
	 * and Subject lines with every header value HTML-escaped, then the original HTML appended
	 * unescaped. Mode 6 stores the raw HTML without a header. Other modes leave the stored content
	 * as it was.
	 */
	private void setOrigMessageContent(MessageDetailInfo messInfo,	String sMessContent, int mode) {

		if (mode == 2 || mode == 3 || mode == 7) {
			// With no HTML yet, the quote is cleared and the body is fetched asynchronously.
			if(StringUtils.isBlank(messInfo.getHtmlContent())){
				composeInfo.setOrigMessContent("");
				loadOriginalMessage(messInfo);
			}else{
				StringBuffer sb = new StringBuffer("");
				sb.append("<br />");
				sb.append("<hr size=\"1\" />");
				sb.append("<b>" + getString(R.string.compose_reply_from)+ ":</b> " + StringEscapeUtils.escapeHtml(messInfo.getSenderStr()));
				sb.append("<br />");
				sb.append("<b>" + getString(R.string.compose_reply_to)+ ":</b> " + StringEscapeUtils.escapeHtml(messInfo.getTo()));
				sb.append("<br />");
				// The Cc line is emitted only when there is a cc list.
				if (!StringUtils.isBlank(messInfo.getCcList())) {
					sb.append("<b>" + getString(R.string.compose_reply_cc)+ ":</b> " + StringEscapeUtils.escapeHtml(messInfo.getCcList()));
					sb.append("<br />");
				}
				sb.append("<b>" + getString(R.string.compose_reply_date)+ ":</b> " + StringEscapeUtils.escapeHtml(messInfo.getReceiveDateStr()));
				sb.append("<br />");
				sb.append("<b>" + getString(R.string.compose_reply_subject)+ ":</b> " + StringEscapeUtils.escapeHtml(messInfo.getSubject()));
				sb.append("<br />");
				sb.append("<br>");
				sb.append(messInfo.getHtmlContent());
	
				composeInfo.setOrigMessContent(sb.toString());
			}
		} else if (mode == 6) {
			composeInfo.setOrigMessContent(messInfo.getHtmlContent());
		}
	}

	/**
	 * Does nothing unless the message has attachedFile set. Forwarding while online with no known
	 * attachments requests the message's compose content with type 2 through ComposeTemplateTask.
	 * Every attachment already in the list is added through addAttachmentFromMessage.
	 */
	private void addAttachments(MessageDetailInfo messInfo,	List attachments, int mode) {

		try {
			if (messInfo.attachedFile) {

				if ((mode == 3 || mode == 6)&& NetworkUtils.isNetworkConnected(this)) {
					if(attachments == null || attachments.size()==0){
						// attachments are not known yet, load them from the server
						GetMessage2ComposeInfo wParam = new GetMessage2ComposeInfo();
						wParam.setUserName(composeInfo.getUserName());
						wParam.setSessionId(composeInfo.getSessionId());
						wParam.setDomainId(composeInfo.getDomainId());
						wParam.setAccountId(composeInfo.getAccountId());

						wParam.setAction("loadContentMessage");
						wParam.setComposeId(composeInfo.getComposeId());
						wParam.setFolderFullName(messInfo.getFolderName());
						wParam.setMailId(String.valueOf(messInfo.getUid()));
						wParam.setType(2);

						// The old task is cancelled but not cleared, because it is replaced on the
						// next line.
						if (this.composeLoadTask != null) {
							this.composeLoadTask.cancel(true);
						}

						this.composeLoadTask = new ComposeTemplateTask(this);
						this.composeLoadTask.executeCompat(new GetMessage2ComposeInfo[]{wParam});
					}
					
				}

				for (AttachmentInfo wAttachInfo : (List<AttachmentInfo>) attachments) {
					addAttachmentFromMessage(messInfo,wAttachInfo);

				}
			}
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);

		}
	}

	/**
	 * Forward of several messages (mode 8). One request carries parallel lists, so index i of the
	 * folder names and of the mail ids describes the same message. It runs only with a non-empty
	 * list and a network connection.
	 */
	private void loadMultipleMessages(ArrayList messageDetailList, int mode) {
		try {
			if(messageDetailList!=null && messageDetailList.size()>0 && mode == 8 && NetworkUtils.isNetworkConnected(this)){
				GetMessage2ComposeInfo wParam = new GetMessage2ComposeInfo();
				wParam.setUserName(composeInfo.getUserName());
				wParam.setSessionId(composeInfo.getSessionId());
				wParam.setDomainId(composeInfo.getDomainId());
				wParam.setAccountId(composeInfo.getAccountId());

				wParam.setAction("loadContentMessage");
				wParam.setComposeId(composeInfo.getComposeId());
				// Example: messages (INBOX, uid 5) and (Sent, uid 9) give folder names [INBOX,
				// Sent] and mail ids ["5", "9"].
				for(int iCount=0; iCount<messageDetailList.size(); iCount++){
					MessageDetailInfo messInfo = (MessageDetailInfo) messageDetailList.get(iCount);
					wParam.getFolderNames().add(messInfo.getFolderName());
					wParam.getMailIdList().add(String.valueOf(messInfo.getUid()));
				}
				
				wParam.setType(12);

				if (this.composeLoadTask != null) {
					this.composeLoadTask.cancel(true);
				}

				this.composeLoadTask = new ComposeTemplateTask(this);
				this.composeLoadTask.executeCompat(new GetMessage2ComposeInfo[]{wParam});
				
			}
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);

		}
	}

	private void addAttachmentFromUri(Uri uri) {

		// The Uri is resolved to a local path by the inherited getPathFromUri. The file is
		// registered in composeInfo before the view is added, so the count is right, and then the
		// upload starts.
		File lclFile = new File(getPathFromUri(uri));
		composeInfo.addAttachment(lclFile);
		this.addAttachmentView(lclFile, null, uri);
		uploadAttachment(lclFile);
	}

	/** Uploads the file as an attachment of the mail being written. */
	public void uploadAttachment(File file) {
		// Each call starts its own task, and it is not tracked or cancelled later.
		ComposeUploadTask upload = new ComposeUploadTask(this, file, composeInfo);
		upload.executeCompat(new String[0]);
	}

	private void setInsertEmoticonEnabled(boolean enabled) {

		// Enabled only while the body has focus; initComposer starts it disabled.
		RelativeLayout insertEmoticon = (RelativeLayout) findViewById(R.id.mail_compose_insert_emoticon_btn);
		insertEmoticon.setEnabled(enabled);
	}

	private void bindMessage() {
		// Chooses the mode. The draft folder (matched case-insensitively) comes before cmd and
		// forces mode 5. cmd 4 shares, cmd 8 forwards several messages, and any other cmd except 1
		// is passed on as the mode. cmd 1, the default, only applies the signature. A missing or
		// empty list returns early and leaves the form blank. Failures are rethrown as
		// MailException.
		try {
			System.currentTimeMillis();
			Intent it = getIntent();

			int cmd = it.getIntExtra("cmd", 1);

			String folderName = it.getStringExtra("folderName");
			if("INBOX.Draft".equalsIgnoreCase(folderName)){
				messageDetailList = (ArrayList)it.getSerializableExtra("messageDetailList");
				if(messageDetailList==null || messageDetailList.size()==0){
					return;
				}
				MessageDetailInfo messInfo = (MessageDetailInfo) messageDetailList.get(0);
				mailId = String.valueOf(messInfo.getId());
				mailUid = messInfo.getUid().toString();
				bindMessageToView(messInfo, 5);
			}else if (cmd == 4) {	
				messageDetailList = (ArrayList)it.getSerializableExtra("messageDetailList");
				if(messageDetailList==null || messageDetailList.size()==0){
					return;
				}
				MessageDetailInfo messInfo = (MessageDetailInfo) messageDetailList.get(0);
				if (messInfo != null) {					
					bindMessageToView(messInfo, cmd);
				}
			} else if (cmd == 8) {
				messageDetailList = (ArrayList)it.getSerializableExtra("messageDetailList");
				if(messageDetailList==null || messageDetailList.size()==0){
					return;
				}
				loadMultipleMessages(messageDetailList, cmd);
				
			} else if (cmd != 1) {
				messageDetailList = (ArrayList)it.getSerializableExtra("messageDetailList");
				if(messageDetailList==null || messageDetailList.size()==0){
					return;
				}
				MessageDetailInfo messInfo = (MessageDetailInfo) messageDetailList.get(0);	
				// The folder from the intent replaces the message's own folder; later server loads
				// use it.
				messInfo.setFolderName(folderName);
				mailId = String.valueOf(messInfo.getId());
				mailUid = messInfo.getUid().toString();
				
				if (messInfo != null) {					
					bindMessageToView(messInfo, cmd);
				}
			}else {
				appendSignature();
			}

			System.currentTimeMillis();
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
			throw new MailException("bindMessage2Composer", ex);
		}
	}

	/**
	 * Writes the default signature after a leading break into the body, replacing its HTML, and
	 * puts the cursor at offset 0 so typing starts above the signature. A blank signature changes
	 * nothing, and errors are only logged.
	 */
	private void appendSignature() {
		try {
			
			String signature = DubuApplication.getInstance().getMailSettings().getDefaultSignatureContent();
			if(!StringUtils.isBlank(signature)){
				DubuEditText eTxtBody = (DubuEditText) findViewById(R.id.mail_compose_content_txt);
								
				eTxtBody.setHtml("<br/>"+signature);
				
				// put the cursor before the signature
				eTxtBody.setSelection(1);
				eTxtBody.extendSelection(0);
				eTxtBody.setSelection(0);
			}
		}catch(Exception ex){
			Log.e("Acme Compose", "", ex);
		}
	}

	/**
	 * All wiring depends on account info; without it no listener is set and composeInfo stays
	 * null. The compose id is the current time in milliseconds, and the sender line has the form
	 * "Full Name<user>".
	 */
	private void initComposer() {
		try {
			System.currentTimeMillis();
			DubuApplication app = (DubuApplication) this.getApplication();
			AccountInfo acctInfo = app.getAccountInfo();
			String userName = "";
			String sessionId = "";
			int domainId = 0;
			int accountId = 0;
			
			if (acctInfo != null) {

				userName = acctInfo.getUserName();
				sessionId = acctInfo.getSessionId();
				domainId = acctInfo.getDomainId();
				accountId = acctInfo.getAccountId();

				composeInfo = new ComposeMessageInfo(domainId, accountId,userName, sessionId);
				composeInfo.setComposeId(System.currentTimeMillis());
				composeInfo.setCboFrom(acctInfo.getFullName() + "<"+ composeInfo.getUserName() + ">");

				actionListener = new MailComposeController(this, composeInfo);

				Button wSendBtn = (Button) findViewById(R.id.mail_compose_send_btn);
				wSendBtn.setOnClickListener(actionListener);

				Button wCancelBtn = (Button) findViewById(R.id.mail_compose_cancel_btn);
				wCancelBtn.setOnClickListener(actionListener);

				RelativeLayout wAttachBtn = (RelativeLayout) findViewById(R.id.mail_compose_attach_btn);
				wAttachBtn.setOnClickListener(actionListener);

				RelativeLayout wPhotoBtn = (RelativeLayout) findViewById(R.id.mail_compose_photo_btn);
				wPhotoBtn.setOnClickListener(actionListener);

				RelativeLayout wVideoBtn = (RelativeLayout) findViewById(R.id.mail_compose_video_btn);
				wVideoBtn.setOnClickListener(actionListener);

				ImageButton wbtnShowHide = (ImageButton) findViewById(R.id.mail_compose_show_hide_att);
				wbtnShowHide.setOnClickListener(actionListener);

				LinearLayout wLayout = (LinearLayout) findViewById(R.id.mail_compose_attachments_header);
				wLayout.setOnClickListener(actionListener);

				RelativeLayout wByEmoticon = (RelativeLayout) findViewById(R.id.mail_compose_insert_emoticon_btn);
				wByEmoticon.setOnClickListener(actionListener);
				wByEmoticon.setEnabled(false);

				ScrollView wRoot = (ScrollView) findViewById(R.id.mail_compose_ctn);
				wRoot.setOnTouchListener(actionListener);

				DubuEditText wContent = (DubuEditText) findViewById(R.id.mail_compose_content_txt);
				wContent.setOnClickListener(actionListener);
				wContent.setOnFocusChangeListener(actionListener);
				wContent.setOnTouchListener(actionListener);

				float density = getDensity();
				
				RelativeLayout wMessagePage = (RelativeLayout) findViewById(R.id.mail_compose_message_page);
				// Registered as a global layout listener, so it runs on every layout pass of the
				// message page.
				KeyboardSizeListener listener = new KeyboardSizeListener(this, wMessagePage);
				ViewTreeObserver vto = wMessagePage.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(listener);

				DubuWebView origMessageDetail = (DubuWebView) findViewById(R.id.mail_compose_orig_content_txt);
				origMessageDetail.applySettings();

				DubuCheckBox includeOrigMess = (DubuCheckBox) findViewById(R.id.mail_compose_include_original_msg_chk);
				includeOrigMess.setOnCheckedChangeListener(actionListener);

				RecipientLayout layout = (RecipientLayout) findViewById(R.id.mail_compose_to_ctn_1);
				
				//display size textbox
				int iDefaultTextSize = 15;
				int iDefaultOffset = 60;
				int mailFontSize = DubuApplication.getInstance().getMailSettings().getFontSize();
				int iTextSize = OffsetUtils.adjustIndex(iDefaultTextSize, mailFontSize);
				int iOffset = iDefaultOffset;
							
				// To, Cc and Bcc use indexes 1 to 3 and share the controller. The fourth layout
				// takes the sender line, with false and no listener.
				layout.initialize(iOffset, density, true,R.layout.recipient_header_1, 1, actionListener, iTextSize);

				layout = (RecipientLayout) findViewById(R.id.mail_compose_cc_ctn_1);
				layout.initialize(iOffset, density, true,R.layout.recipient_header_1, 2, actionListener, iTextSize);

				layout = (RecipientLayout) findViewById(R.id.mail_compose_bcc_ctn_1);
				layout.initialize(iOffset, density, true,R.layout.recipient_header_1, 3, actionListener, iTextSize);

				layout = (RecipientLayout) findViewById(R.id.mail_compose_from_ctn_1);
				layout.initialize(iOffset, density, false,R.layout.recipient_header_1, 4, null, iTextSize);

				layout.addRecipient(acctInfo.getFullName() + "<"+ composeInfo.getUserName() + ">");

				// The subject label and field use their own derived size rather than the recipient
				// size.
				int iSubjectSize = OffsetUtils.applyShift(iDefaultTextSize, mailFontSize);
				
				TextView lblSubject = (TextView)findViewById(R.id.mail_compose_subject_label);
				lblSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSubjectSize);
				
				EditText eTxtSubject = (EditText)findViewById(R.id.mail_compose_subject_txt);
				eTxtSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSubjectSize);
				
				
				
				LinearLayout lnCtnSubject = (LinearLayout) findViewById(R.id.mail_compose_subject_ctn);
				lnCtnSubject.setOnClickListener(actionListener);
				System.currentTimeMillis();
			}

		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
		}

	}

	private void updateAttachmentCount() {
		TextView tvNumFiles = (TextView) findViewById(R.id.mail_compose_num_file_txt);
		// The singular string is used only for exactly one file; zero or several use the plural.
		if (composeInfo.getTotalAttachment() == 1) {
			tvNumFiles.setText(getResources().getString(R.string.compose_attachment_file,composeInfo.getTotalAttachment()));
		} else {
			tvNumFiles.setText(getResources().getString(R.string.compose_attachment_files,composeInfo.getTotalAttachment()));
		}
		TextView tvNumSize = (TextView) findViewById(R.id.mail_compose_size_attachments);
		tvNumSize.setText("[" + TextHelper.formatFileSize(composeInfo.getTotalSizeAttachment()) + "]");
	}
	
	/**
	 * Transfer progress is ignored on this screen.
	 */
	@Override
	public void onTransferProgress(long totalLength, long nowLength) {

	}
	
	/**
	 * The attachments header is hidden only once the total reaches zero.
	 */
	public void removeAttachment(AttachmentInfo pFileInfo) {
		composeInfo.removeAttachment(pFileInfo);

		updateAttachmentCount();
		if (composeInfo.getTotalAttachment() == 0) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.mail_compose_attachments_header);
			ll.setVisibility(View.GONE);
			this.actionListener.setAttachmentsVisible(View.GONE);
		}
	}

	public void setRecipientLayout(RecipientLayout recipientLayout) {
		this.recipientLayout = recipientLayout;
	}

	/**
	 * Adds attachments in bulk. Each view gets a copy that holds only the name and size, without a
	 * file or Uri, while the original object goes into composeInfo. Views are put in mode 2, and
	 * the count is updated once after the loop. Errors are logged.
	 */
	public void addAttachmentList(List attachments) {

		try {
			LinearLayout ll = (LinearLayout) findViewById(R.id.mail_compose_attachments_header);
			ll.setVisibility(View.VISIBLE);

			AttachmentItemView aiView = null;
			LinearLayout layout = (LinearLayout) findViewById(R.id.mail_compose_attachments_content);

			for (AttachmentInfo wAttach : (List<AttachmentInfo>) attachments) {

				AttachmentInfo wNewAttach = new AttachmentInfo(wAttach.getFileName(), wAttach.getSize(), null, null);
				aiView = new AttachmentItemView(R.layout.mail_compose_attachment, this, layout, wNewAttach);
				if (attachmentViews == null) {
					attachmentViews = new ArrayList();
				}

				attachmentViews.add(aiView);
				aiView.setMode(2);
				composeInfo.addAttachment(wAttach);
			}

			updateAttachmentCount();

			this.actionListener.setAttachmentsVisible(View.VISIBLE);
		} catch (Exception ex) {
			Log.e("Acme Compose", ex.getMessage(), ex);
		}
	}

	public void addAttachmentArray(AttachmentInfo[] attachments) {
		// Arrays.asList wraps the array in a fixed-size list view, which is enough because it is
		// only iterated.
		List list = Arrays.asList(attachments);
		addAttachmentList(list);
	}

	/**
	 * Opens an attachment of the first message in messageDetailList, using fresh params built from
	 * composeInfo. currentJid and dbName are inherited. Errors, including an empty or missing
	 * list, are logged only.
	 */
	public void openAttachment(AttachmentInfo attachment) {

		try {
			if (this.mailService == null) {
				this.mailService = new MailDetailServiceImpl(this, this.currentJid,	this.dbName);
			}

			this.detailParams = new MailDetailParamInfo();
			this.detailParams.setAccountId(composeInfo.getAccountId());
			this.detailParams.setDomainId(composeInfo.getDomainId());
			this.detailParams.setSessionId(composeInfo.getSessionId());
			this.detailParams.setUserName(composeInfo.getUserName());
			MessageDetailInfo wMessDetailInfo = (MessageDetailInfo)messageDetailList.get(0);	
			this.detailParams.setFolderName(wMessDetailInfo.getFolderName());
			this.detailParams.setIdMail(wMessDetailInfo.getUid());

			this.mailService.openAttachment(this, attachment, this.detailParams);
		} catch (Exception ex) {
			Log.e("Acme Mail Detail", "", ex);
		}
	}

	/**
	 * Calls focusEditor on each of To, Cc and Bcc except the one given, compared by identity. The
	 * sender layout is not touched.
	 */
	public void clearOtherRecipientLayouts(RecipientLayout selectedLayout) {
		RecipientLayout layout = (RecipientLayout) findViewById(R.id.mail_compose_to_ctn_1);
		if (selectedLayout != layout) {
			layout.focusEditor();
		}

		layout = (RecipientLayout) findViewById(R.id.mail_compose_cc_ctn_1);
		if (selectedLayout != layout) {
			layout.focusEditor();
		}

		layout = (RecipientLayout) findViewById(R.id.mail_compose_bcc_ctn_1);
		if (selectedLayout != layout) {
			layout.focusEditor();
		}
	}

	/**
	 * GONE restores the message page to fill its parent. Otherwise, once emoticonMaxHeight is
	 * known, heights are fitted below the top inset, and the soft keyboard is hidden.
	 */
	public void setEmoticonVisibility(int pVisibility) {

		 ScrollView layout= (ScrollView) findViewById(R.id.mail_compose_emoticon_content);
		 layout.setVisibility(pVisibility);

		DubuEditText edText = (DubuEditText)findViewById(R.id.mail_compose_content_txt);
		RelativeLayout messagePage = (RelativeLayout) findViewById(R.id.mail_compose_message_page);
		ViewGroup.LayoutParams layoutParams = messagePage.getLayoutParams();

		if (pVisibility == View.GONE) {
			layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
			messagePage.setLayoutParams(layoutParams);
		} else {
			// fit the emoticon panel and the message page into the space left by the keyboard
			if (emoticonMaxHeight > 0) {
				ViewGroup.LayoutParams emoticonParams = layout.getLayoutParams();
				// Example: emoticonMaxHeight 400, messagePageHeight 1200 and topInset 50 give a
				// panel of 350 and a page of 1150.
				emoticonParams.height = emoticonMaxHeight - topInset;
				layout.setLayoutParams(emoticonParams);
				layoutParams.height = messagePageHeight - topInset;
				messagePage.setLayoutParams(layoutParams);
			}

			KeyboardUtils.toggleSoftInput(View.GONE, MailComposeActivity.this, edText);
		}
	}

	/**
	 * Losing focus hides the emoticon panel, and gaining focus calls focusEditor on the current
	 * recipient layout. In both cases the emoticon button's enabled state follows the flag.
	 * Failures are rethrown as MailException.
	 */
	public void focusOnEditableContent(boolean pFocused) {
		try {
			this.contentFocused = pFocused;
			if (!pFocused) {
				this.setEmoticonVisibility(View.GONE);
			} else {
				if (this.recipientLayout != null) {
					this.recipientLayout.focusEditor();
				}
			}

			setInsertEmoticonEnabled(pFocused);
		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
			throw new MailException("focusOnEditableContent", ex);
		}
	}

	public void updateHtmlContent(String pHtmlContent) {
		// The list is read from the intent if bindMessage did not set it.
		if (this.messageDetailList == null) {
			Intent it = getIntent();
			this.messageDetailList = (ArrayList)it.getSerializableExtra("messageDetailList");
		}
		if (this.messageDetailList.size() > 0) {
			MessageDetailInfo messInfo = (MessageDetailInfo)messageDetailList.get(0);
			if (this.mailService == null) {
				this.mailService = new MailDetailServiceImpl(this, this.currentJid,	this.dbName);
			}

			// The new HTML is saved under the message id and set on the message. The quote is then
			// rebuilt in mode 3 so that it gets the header, and reloaded into the web view. Blank
			// HTML makes setOrigMessageContent start another load.
			this.mailService.saveHtmlContent(messInfo.getId(),pHtmlContent);
			messInfo.setHtmlContent(pHtmlContent);
			this.setOrigMessageContent(messInfo, null, 3);
			DubuWebView origMessageDetail = (DubuWebView) findViewById(R.id.mail_compose_orig_content_txt);
			origMessageDetail.loadHtmlContent(this.composeInfo.getOrigMessContent(),"text/html");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled: request 1 is a picked file, request 2 is
		// contacts. Other codes are ignored.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {

			case 1:
				final Uri uri = data.getData();
				addAttachmentFromUri(uri);
				break;
			case 2:
				this.addContactsFromIntent(data);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// As the task root, the activity just finishes; either way the soft keyboard is hidden
		// afterwards.
		if (isTaskRoot()) {
			this.finish();
		} else {
			super.onBackPressed();
		}    
		DubuEditText edText = (DubuEditText)findViewById(R.id.mail_compose_content_txt);
		KeyboardUtils.toggleSoftInput(View.GONE, MailComposeActivity.this, edText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);			
		// Shows a toast when the soft keyboard is reported visible or the hardware keyboard is
		// reported hidden; any other change does nothing.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are requested before setContentView, as Android requires, and the layout
		// has to exist before initComposer looks up views.
		super.onCreate(savedInstanceState);
		requestNoTitle();
		onSetup();
		setContentView(R.layout.mail_compose_message);
		
		try {
		
			initComposer();

			// Measured before bindMessage, so it is already set when binding runs.
			messagePageHeight = getScreenHeight();
			
			bindMessage();

		} catch (Exception ex) {
			Log.e("Acme Compose", "", ex);
			throw new MailException("onCreate", ex);
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mail_compose, menu);	    
	    return true;
	}
	
	/**
	 * Draft and send are passed to the controller; every item, including unknown ones, is reported
	 * as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.mail_compose_menu_draft:
	        	this.actionListener.onSaveDraft();
	            return true;
	        case R.id.mail_compose_menu_send:
	        	this.actionListener.sendNow();
	            return true;
	            
	        default:
	            break;
	    }
	    
	    return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    RelativeLayout wMessagePage = (RelativeLayout) findViewById(R.id.mail_compose_message_page);
	    
	}

	/**
	 * Works only while the body has focus. The panel is built once into its container, and the
	 * scroll view's current visibility decides whether to hide or show it.
	 */
	public void toggleEmoticons() {
		if (contentFocused) {
			try {
				LinearLayout wContent = (LinearLayout) findViewById(R.id.mail_compose_emoticon_ctn);
				
				if(this.emoticonPanel==null){
					this.emoticonPanel= new EmoticonPanel(this,wContent);
				}

				ScrollView scrollMain = (ScrollView) findViewById(R.id.mail_compose_emoticon_content);				
				if (scrollMain.getVisibility() == View.VISIBLE) {
					this.setEmoticonVisibility(View.GONE);					
				} else {
					this.setEmoticonVisibility(View.VISIBLE);					
				}
			} catch (Exception e) {
				Log.e("Acme Compose", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Null until an attachment action has built the params.
	 */
	public MailDetailParamInfo getDetailParams() {
		return detailParams;
	}

	public String getMailId() {
		return mailId;
	}

	public String getMailUid() {
		return mailUid;
	}
}
