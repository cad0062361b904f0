package com.zalvitec.mobile.mail.action;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeResultInfo;
import com.zalvitec.mobile.control.DubuEditText;
import com.zalvitec.mobile.control.LoadingDialog;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.control.RecipientListener;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.api.mail.ComposeMailApi;
import com.zalvitec.mobile.service.impl.mail.MailComposeServiceImpl;
import com.zalvitec.mobile.utils.KeyboardUtils;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.ToastUtils;
import com.zalvitec.mobile.utils.email.EmailAddress;
import com.zalvitec.mobile.utils.email.InvalidEmailException;
import com.zalvitec.mobile.view.DubuCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Handles the compose screen's click, focus, touch, checkbox and recipient events for
 * MailComposeActivity, and drives sending. sendNow and onSaveDraft set btnSaveDraft on the shared
 * ComposeMessageInfo (null for a send, "draft" for a draft) and then call sendMail. sendMail
 * copies the form into that object and checks recipients. Online, it runs ComposeSendTask;
 * offline, it saves the message locally and closes the screen. The task reports back through
 * onSendResult, which closes the loading dialog that sendMail opened.
 */
public class MailComposeController implements OnClickListener, OnFocusChangeListener, OnTouchListener,
		OnCheckedChangeListener, RecipientListener {
	/**
	 * Created on first use in collectInvalidAddresses and reused after that.
	 */
	private EmailValidator addressFilter = null;
	/**
	 * The same object is filled on every send or draft save; its btnSaveDraft value marks draft
	 * mode for sendMail, hasRecipients and onSendResult.
	 */
	private ComposeMessageInfo composeInfo;
	private MailComposeActivity activity;
	/**
	 * Built lazily by sendMail from the activity's current jid and database name.
	 */
	private ComposeMailApi mailSender;
	private LoadingDialog loadingDialog;
	public MailComposeController(MailComposeActivity activity, ComposeMessageInfo composeInfo) {
		this.activity = activity;
		this.composeInfo = composeInfo;
	}
	/**
	 * Splits a comma-separated list and returns, in order, each token that EmailAddress rejects or
	 * whose parsed address the validator refuses. A blank input returns null rather than an empty
	 * list.
	 */
	private List collectInvalidAddresses(String recipients) {
		if(StringUtils.isBlank(recipients))
			return null;
		String[] rec = recipients.split(",");
		List invalids = new ArrayList(); 
		for(String r:rec) {
			if(addressFilter==null) {
				addressFilter = new EmailValidator();
			}
			try {
				EmailAddress address = new EmailAddress(r);
				if(!addressFilter.isValid((CharSequence) address.getAddress()))
					invalids.add(r);
			} catch (InvalidEmailException e) {
				invalids.add(r);
			}
		}
		return invalids;
	}
	private void toggleAttachments(View view) {
		LinearLayout content = (LinearLayout) activity
				.findViewById(R.id.mail_compose_attachments_content);
		// Goes through setAttachmentsVisible so the show/hide icon stays in step with the panel.
		int visibility = (content.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
		setAttachmentsVisible(visibility);
	}
	private void pickFile(View view, String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		
		// Request code 1 marks a picked file and openAddressBook uses 2, so the activity's result
		// handler can tell the two apart.
		activity.startActivityForResult(Intent.createChooser(intent, null),
				1);	
	}
	/**
	 * Must run before hasRecipients and validateRecipients, which read the values it copies from
	 * the form.
	 */
	private void fillComposeInfo(ComposeMessageInfo composeInfo) {
		composeInfo.setToAddress(((RecipientLayout)activity.findViewById(R.id.mail_compose_to_ctn_1)).getRecipients(0));
		composeInfo.setCcAddress(((RecipientLayout)activity.findViewById(R.id.mail_compose_cc_ctn_1)).getRecipients(0));
		composeInfo.setBccAddress(((RecipientLayout)activity.findViewById(R.id.mail_compose_bcc_ctn_1)).getRecipients(0));
		composeInfo.setSubject(((EditText) activity.findViewById(R.id.mail_compose_subject_txt)).getText().toString());
		DubuEditText dubuEditText = (DubuEditText) activity.findViewById(R.id.mail_compose_content_txt);
		String html = dubuEditText.getHtml();
		Log.i("Acme Compose", html);
		composeInfo.setContentMessage(html);
		composeInfo.setPlainText(dubuEditText.getText().toString());
		composeInfo.setSendInvidiual(((CheckBox) activity.findViewById(R.id.mail_compose_individually_chk)).isChecked());
		composeInfo.setSendToMe(((CheckBox) activity.findViewById(R.id.mail_compose_to_me_chk)).isChecked());
		composeInfo.setIncludeOrigMess(((DubuCheckBox) activity.findViewById(R.id.mail_compose_include_original_msg_chk)).isChecked());
		// When the original message is left out, its stored content is cleared so it is not sent.
		if(!composeInfo.isIncludeOrigMess()) {
			composeInfo.setOrigMessContent(null);
		}		
	}
	private void openAddressBook(int recipientType) { 
		Intent intent = new Intent(activity, AddressBookActivity.class);
		// The recipient type lets the returned selection go back to the right To, Cc or Bcc field.
		intent.putExtra("type", recipientType);
		// The address book returns the selection (its forward button) instead of opening a chat.
		intent.putExtra("isForward", true);
		activity.startActivityForResult(intent, 2);
	}
	private void toggleBcc(View view) {
		LinearLayout bccLayout = (LinearLayout) activity.findViewById(R.id.mail_compose_bcc_ctn);
		int visibility = bccLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE ;
		bccLayout.setVisibility(visibility);
		ImageButton imageButton = (ImageButton) view;
		// The icon shows what the next tap will do: hide when the field is visible, show when it
		// is hidden.
		if(visibility == View.VISIBLE) {
			imageButton.setBackgroundResource(R.drawable.icon_bcc_hide);
		} else
			imageButton.setBackgroundResource(R.drawable.icon_bcc_show);
		
	}
	private void insertEmoticon() {
		if(activity instanceof MailComposeActivity) {
			activity.toggleEmoticons();
		}
	}
	private void focusView(int viewId) {
		activity.findViewById(viewId).requestFocus();
	}
	private void sendMail() {
		fillComposeInfo(composeInfo);
		// A draft always passes hasRecipients, yet validateRecipients still runs on it, so a draft
		// with a malformed address is also stopped.
		if(!hasRecipients()) {
			ToastUtils.showToast(activity, activity.getString(R.string.msg_alert_input_recipient));
			return;
		} else {
			if(!validateRecipients())
				return;
		}
		if(mailSender==null) {
			mailSender = new MailComposeServiceImpl(activity, activity.getCurrentJid(), activity.getDbName());
		}
		if(NetworkUtils.isNetworkConnected(activity)) {
			// Mode 2 is used for a draft save and 1 for a send; the dialog stays open until
			// onSendResult dismisses it.
			loadingDialog = new LoadingDialog(activity, 
					composeInfo.getBtnSaveDraft()!=null ? 2 : 1);
			new ComposeSendTask(this, mailSender, composeInfo).execute(new String[0]);
		} else {
			// Offline, the message is stored and the screen closes; only a send, not a draft,
			// shows the toast.
			if(composeInfo.getBtnSaveDraft()==null)
				ToastUtils.showToast(activity, "Network not available. Auto send when online");
			mailSender.saveMessage(composeInfo);
			activity.finish();
		}
	}
	private boolean hasRecipients() {
		// True when any one of these holds; for example, an empty To field still passes if Send to
		// me is checked.
		return composeInfo.getBtnSaveDraft()!=null || composeInfo.isSendToMe()
				|| !StringUtils.isBlank(composeInfo.getToAddress())
				|| !StringUtils.isBlank(composeInfo.getCcAddress())
				|| !StringUtils.isBlank(composeInfo.getBccAddress());
	}
	private boolean validateRecipients() {
		List invalidAddresses = new ArrayList();
		RecipientLayout to = (RecipientLayout) activity.findViewById(R.id.mail_compose_to_ctn_1);
		RecipientLayout cc = (RecipientLayout) activity.findViewById(R.id.mail_compose_cc_ctn_1);
		RecipientLayout bcc = (RecipientLayout) activity.findViewById(R.id.mail_compose_bcc_ctn_1);
		// Reads the fields with argument 1, not the 0 used by fillComposeInfo; the invalid tokens
		// from all three fields are merged, and one dialog covers them all.
		List inv = collectInvalidAddresses(to.getRecipients(1));
		if(inv!=null)
			invalidAddresses.addAll(inv);
		inv = collectInvalidAddresses(cc.getRecipients(1));
		if(inv!=null)
			invalidAddresses.addAll(inv);
		inv = collectInvalidAddresses(bcc.getRecipients(1));
		if(inv!=null)
			invalidAddresses.addAll(inv);
		if(invalidAddresses.size()>0) {
			showInvalidEmailDialog();
			return false;
		}
		return true;
	}
	private void showInvalidEmailDialog() {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.compose_invalid_email_title);
		TextView content = new TextView(activity);
		content.setText(R.string.compose_invalid_email_content);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		content.setPadding(15, 5, 0, 5);
		dialog.show();		
	}
	private void cancelCompose() {
		activity.onBackPressed();
	}
	
	/** Public methods */
	public void sendNow() {
		composeInfo.setBtnSaveDraft(null);
		sendMail();
	}
	public void setAttachmentsVisible(int visibility) {
		LinearLayout content = (LinearLayout) activity
				.findViewById(R.id.mail_compose_attachments_content);
		content.setVisibility(visibility);
		ImageButton button = (ImageButton) activity.findViewById(R.id.mail_compose_show_hide_att);
		if(visibility==View.VISIBLE) {
			button.setImageResource(R.drawable.icon_attachment_hide);
		} else  {
			button.setImageResource(R.drawable.icon_attachment_show);
		}
	}
	public void onSendResult(ComposeResultInfo info) {
		if(loadingDialog!=null) {
			loadingDialog.dismissDialog();
		}
		if(!info.isResult()) {
			// Only error code 1 shows a message; other failures just close the loading dialog and
			// leave the form as it is.
			if(info.getErrorCode() == 1) {
				showInvalidEmailDialog();;
			}			
		} else {
			// A sent message closes the screen, while a saved draft stays open and keeps the uid
			// from the result in composeInfo.
			if(composeInfo.getBtnSaveDraft()==null) {
				String msg = activity.getString(R.string.compose_sent_successful, composeInfo.getSubject());
				ToastUtils.showToast(activity, msg);
				cancelCompose();	
			} else {
				String msg = activity.getString(R.string.compose_popup_process_hasbeen_savedraft);
				ToastUtils.showToast(activity, msg);
				// for draft
				composeInfo.setUid(info.getUidInFolder());
			}
		}
	}
	/** Events */
	@Override
	public void onRecipientAction(RecipientLayout recipientLayout) {
		// Remembers which recipient field asked, so the address book result can be put back into
		// it; the soft keyboard over that field is then hidden.
		activity.setRecipientLayout(recipientLayout);
		openAddressBook(recipientLayout.getType());
		KeyboardUtils.toggleSoftInput(View.GONE, activity, recipientLayout);
	}
	@Override
	public void onRecipientViewAction(RecipientLayout recipientLayout, View recipientView) {
		toggleBcc(recipientView);
	}
	public void onSaveDraft() {
		composeInfo.setBtnSaveDraft("draft");
		sendMail();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
			case R.id.mail_compose_include_original_msg_chk:
				if(activity instanceof MailComposeActivity) {
					
				}
				break;
		}
	}
	@Override
	public void onClick(View view) {
		// IDs not listed here are ignored; attach accepts any file type, while photo and video
		// limit the picker's MIME type.
		switch(view.getId()) {
		case R.id.mail_compose_attach_btn:
			pickFile(view, "*/*");
			break;
		case R.id.mail_compose_cancel_btn:
			cancelCompose();
			break;
		case R.id.mail_compose_send_btn:
			sendNow();
			break;
		case R.id.mail_compose_ctn:
			Log.i("Acme Compose", "onclick on scrollView");
			break;
		case R.id.mail_compose_subject_ctn:
			focusView(R.id.mail_compose_subject_txt);
			break;
		case R.id.mail_compose_attachments_header:
		case R.id.mail_compose_show_hide_att:
			toggleAttachments(view);
			break;
		case R.id.mail_compose_photo_btn:
			pickFile(view, "image/*");
			break;
		case R.id.mail_compose_video_btn:
			pickFile(view, "video/*");
			break;
		case R.id.mail_compose_insert_emoticon_btn:
			insertEmoticon();
			break;	
		}
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Log.i("Acme Compose", "focus : " + view.getId()+","+hasFocus);
		switch (view.getId()) {
			case R.id.mail_compose_content_txt:
				activity.focusOnEditableContent(hasFocus);
				break;
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(activity instanceof MailComposeActivity) {
			activity.setEmoticonVisibility(View.GONE);
		}
		// Returning false lets the view still handle the touch after the emoticon panel is hidden.
		return false;
	}	
}
