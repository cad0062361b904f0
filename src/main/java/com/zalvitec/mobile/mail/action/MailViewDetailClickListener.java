/*
 * Maps each button id on the mail detail screen to an action on the hosting activity. Most actions
 * need a MailViewDetailActivity and are skipped for any other BaseActivity. Back navigation and
 * the move-to screen work with any BaseActivity. It also controls showing and hiding the
 * attachment panel, and it ignores recipient events.
 */
package com.zalvitec.mobile.mail.action;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.control.DubuRecipientTextView;
import com.zalvitec.mobile.control.DubuWebView;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.control.RecipientListener;
import com.zalvitec.mobile.messenger.R;

public class MailViewDetailClickListener implements View.OnClickListener, RecipientListener {

	private BaseActivity activity;

	public MailViewDetailClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Casts without a type check, so the hosting activity must be a MailViewDetailActivity
	 * whenever the save-all button is clicked.
	 */
	private void saveAllAttachments() {
		((MailViewDetailActivity) activity).startAttachmentLoading();
	}

	private void toggleAttachments(View ctn) {
		final LinearLayout att = (LinearLayout) activity.findViewById(R.id.mail_view_detail_attachments_content);
		// Computes the opposite of the panel's current state: VISIBLE becomes GONE, while both
		// GONE and INVISIBLE become VISIBLE.
		int visibility = att.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;

		setAttachmentsVisibility(visibility);
	}

	/**
	 * Sets the panel's visibility and shows the hide icon on the toggle button while the panel is
	 * visible, or the show icon otherwise. It then invalidates the content web view so it redraws
	 * after the layout change.
	 */
	public void setAttachmentsVisibility(int visibility) {
		final LinearLayout att = (LinearLayout) activity.findViewById(R.id.mail_view_detail_attachments_content);
		att.setVisibility(visibility);

		ImageButton attToggle = (ImageButton) activity.findViewById(R.id.mail_compose_show_hide_att);
		if (visibility == View.VISIBLE) {
			attToggle.setBackgroundResource(R.drawable.icon_attachment_hide);
		} else {
			attToggle.setBackgroundResource(R.drawable.icon_attachment_show);
		}

		DubuWebView content = (DubuWebView) activity.findViewById(R.id.mail_view_detail_content_txt);
		content.invalidate();
	}

	@Override
	public void onRecipientAction(RecipientLayout emails) {
		// not process
	}

	@Override
	public void onRecipientViewAction(RecipientLayout emails, View view) {
		// not process
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.mail_view_detail_previous_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).showPreviousMessage();
			}
			break;
		case R.id.mail_view_detail_next_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).showNextMessage();
			}
			break;
		case R.id.mail_view_detail_reply_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).toggleReplyPopup();
			}
			break;
		case R.id.mail_view_detail_forward_btn:
			// Each compose entry passes its own integer code to startCompose: forward 3, send
			// again 6, compose and draft 1, reply all 7, reply one 2.
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).startCompose(3);
			}
			break;
		case R.id.mail_view_detail_move_to_btn:
			// Request code 1 identifies this launch when the move-to screen returns its result to
			// the activity.
			Intent intent = new Intent(activity, MailBoxMoveToActivity.class);
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.mail_view_detail_delete_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).removeCurrentMessage();
			}
			break;
		case R.id.mail_view_detail_send_again_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).startCompose(6);
			}
			break;
		case R.id.mail_view_detail_compose_draft_btn:
		// The draft and compose buttons both start the same compose action.
		case R.id.mail_view_detail_compose_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).startCompose(1);
			}
			break;
		case R.id.mail_compose_show_hide_att:
		case R.id.mail_view_detail_attachments_header:
			toggleAttachments(view);
			break;
		case R.id.mail_view_detail_back_list_btn:
			activity.onBackPressed();
			break;
		case R.id.detail_from_ctn:
		case R.id.mail_view_detail_addr_exp_btn:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).updateAddressVisibility();
			}
			break;
		case R.id.mail_view_detail_addr_from:
			// The tapped view is itself the sender field, and its text is the sender passed to
			// composeToSender. Neither this cast nor the activity cast below is type-checked.
			DubuRecipientTextView selectedText = (DubuRecipientTextView) view;
			String sender = selectedText.getText().toString();
			((MailViewDetailActivity) activity).composeToSender(sender);
			break;
		case R.id.mail_view_detail_star_icon:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).toggleStar();
			}
			break;
		case R.id.mail_view_save_all_att_btn:
			saveAllAttachments();
			break;
		case R.id.reply_all_popup:
			// The reply popup is toggled off before compose starts, as for the reply-one item
			// below.
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).toggleReplyPopup();
				((MailViewDetailActivity) activity).startCompose(7);
			}
			break;
		case R.id.reply_one_popup:
			if (activity instanceof MailViewDetailActivity) {
				((MailViewDetailActivity) activity).toggleReplyPopup();
				((MailViewDetailActivity) activity).startCompose(2);
			}
			break;
		}
	}

}
