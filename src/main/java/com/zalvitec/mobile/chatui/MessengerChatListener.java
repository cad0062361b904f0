/*
 * Acts as the central UI listener for one chat conversation, bound to the MessengerManagerActivity
 * and jid passed at construction. It receives text edits, clicks, scroll state, long clicks and
 * refresh events, and forwards most of them to the activity. It handles renaming and the
 * per-conversation sound toggle itself. A rename flows from showRenameDialog through
 * ConversationRenameOkListener back to renameConversation, and sound state is kept in
 * SoundPreferences keyed by the conversation jid.
 */
package com.zalvitec.mobile.chatui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.view.OnRefreshListener;

public class MessengerChatListener implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, OnRefreshListener {
	public static String[] tabNames;
	public static int[] tabIds;
	public static String jid;
	public static Activity activity;

	public static int mode = 0;

	private MessengerManagerActivity chatActivity;
	private SoundPreferences notificationStore;
	/**
	 * Key used both for the stored sound setting and for the stored conversation name.
	 */
	private String conversationJid;

	public MessengerChatListener(MessengerManagerActivity chatActivity, String jid) {
		this.chatActivity = chatActivity;
		conversationJid = jid;
		notificationStore = new SoundPreferences(this.chatActivity);
	}

	/**
	 * Persists the name first, then updates the title view so the screen shows the new name at
	 * once.
	 */
	void renameConversation(String name) {
		new ConversationNameStore(this.chatActivity).setConversationName(conversationJid, name);
		((TextView) this.chatActivity.findViewById(R.id.mess_manager_chat_title)).setText(name);
	}

	/**
	 * Builds a dialog with one EditText. OK hands that EditText to ConversationRenameOkListener,
	 * which calls renameConversation. Cancel uses a listener with an empty body, so the dialog
	 * only closes.
	 */
	public void showRenameDialog() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(chatActivity);
		aBuilder.setTitle("Change Conversation Name");

		EditText input = new EditText(this.chatActivity);
		aBuilder.setView(input);

		aBuilder.setPositiveButton("Ok", new ConversationRenameOkListener(this, input));
		aBuilder.setNegativeButton("Cancel", new RenameCancelListener(this));
		aBuilder.show();
	}

	public void onRefresh(AbsListView view) {
		// Messages are reloaded before completeRefresh is called, so the refresh ends only after
		// loading returns.
		this.chatActivity.loadMessages();
		this.chatActivity.completeRefresh();
	}

	/**
	 * The current state is read from the tab label, not from SoundPreferences. A label equal to
	 * tab_sound_on flips to off and stores false; any other label flips to on and stores true.
	 * Both branches also swap the tab icon and the status reminder icon, and pin the tab's layout
	 * size to AutoBreakTabLayout.tabWidth and its current height.
	 */
	public synchronized void toggleSound(RelativeLayout lastSoundTab) {
		TextView textView = (TextView) lastSoundTab.findViewById(R.id.textViewTab);

		ImageView imageSound = (ImageView) lastSoundTab.findViewById(R.id.imageSoundOnOff);

		if (textView.getText().toString().equals(chatActivity.getString(R.string.tab_sound_on))) {
			textView.setText(chatActivity.getString(R.string.tab_sound_off));
			notificationStore.setSoundEnabled(conversationJid, false);
			imageSound.setImageResource(R.drawable.icon_sound_off);

			((ImageView) chatActivity.findViewById(R.id.mess_manager_win_status_reminder)).setImageResource(R.drawable.sound_off);

			lastSoundTab.getLayoutParams().width = AutoBreakTabLayout.tabWidth;
			lastSoundTab.getLayoutParams().height = lastSoundTab.getHeight();
		} else {
			textView.setText(chatActivity.getString(R.string.tab_sound_on));
			notificationStore.setSoundEnabled(conversationJid, true);
			imageSound.setImageResource(R.drawable.icon_sound_on);

			((ImageView) chatActivity.findViewById(R.id.mess_manager_win_status_reminder)).setImageResource(R.drawable.sound_on);

			lastSoundTab.getLayoutParams().width = AutoBreakTabLayout.tabWidth;
			lastSoundTab.getLayoutParams().height = lastSoundTab.getHeight();
		}

	}

	public void afterTextChanged(Editable s) {
		EditText editText = (EditText) chatActivity.findViewById(R.id.mess_manager_chat_edit_text);
		// Once the field holds at least one character, this object becomes its key listener. onKey
		// returns false, so keys are never consumed and normal editing continues.
		if (editText.getText().length() >= 1) {
			editText.setOnKeyListener(this);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.mail_list_mailbox_btn:
			chatActivity.openCloseMenu(null);
			break;
		case R.id.tab_sound_on_off:
			toggleSound(AutoBreakTabLayout.lastSoundTab);
			break;
		case R.id.mess_manager_show_tab_btn:
			chatActivity.toggleTabs(conversationJid);
			break;
		case R.id.mess_manager_chat_edit_text:
			chatActivity.restoreInputMode();
			chatActivity.dismissEmoticons();
			break;
		case R.id.mess_manager_chat_image:
			chatActivity.onBackPressed();
			break;
		case R.id.mess_manager_chat_emoticon_layout:
			chatActivity.toggleEmoticonPopup();
			break;
		case R.id.mess_manager_chat_add_layout:
			View sendButton = chatActivity.findViewById(R.id.mess_manager_chat_send_btn);
			// The same control sends while the send button is visible and opens the add menu
			// otherwise.
			if (sendButton.getVisibility() == View.VISIBLE) {
				chatActivity.sendComposedMessage();
			} else {
				chatActivity.showAddMenu();
			}
			break;
		case R.id.mess_manager_chat_title:
			this.chatActivity.showParticipants();
			break;
		case R.id.mess_manager_win_status_reminder:
			chatActivity.toggleSound();
			break;
		case R.id.tab_rename:
			showRenameDialog();
			break;
		case R.id.tab_photo:
			chatActivity.openPhotoManager();
			break;
		case R.id.tab_invite:
			AddressBookActivity.start((Context) chatActivity);
			break;
		case R.id.tab_exit:
			chatActivity.showExitDialog();
			break;
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
	}

	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
		chatActivity.showMessageMenuAtPosition(position);
		// Returning false leaves the long click unconsumed, so the list may still run its own
		// long-click handling after the menu is shown.
		return false;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The scroll state is passed through unchanged for the activity to set the input mode.
		chatActivity.setInputMode(scrollState);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change lets the activity update the send button from the new text.
		chatActivity.updateSendButton(s);
	}
}
