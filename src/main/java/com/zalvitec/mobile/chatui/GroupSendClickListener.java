/*
 * One listener object serves the group message screen. It routes button clicks, focus changes of
 * the chat edit text and RecipientLayout events to methods of GroupMessageSendActivity.
 */
package com.zalvitec.mobile.chatui;

import android.view.View;

import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.control.RecipientListener;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.R;

public class GroupSendClickListener implements View.OnClickListener, View.OnFocusChangeListener, RecipientListener {

	private GroupMessageSendActivity activity;

	public GroupSendClickListener(GroupMessageSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.cancel_btn:
			activity.onBackPressed();
			break;
		case R.id.send_btn:
			// sendMessage is called before finish, so it runs while the activity is still open.
			// Each send then closes the screen.
			activity.sendMessage();
			activity.finish();
			break;
		case R.id.add_btn:
			activity.openAddressBook();
			break;
		case R.id.emoticon_btn:
			activity.toggleEmoticons();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.mess_manager_chat_edit_text) {
			activity.focusOnEditableContent(hasFocus);
		}
	}

	@Override
	public void onRecipientAction(RecipientLayout emails) {
		// Tapping the recipient area opens the address book, the same action as the add button.
		activity.openAddressBook();
	}

	@Override
	public void onRecipientViewAction(RecipientLayout emails, View view) {
		// do nothing
	}

}
