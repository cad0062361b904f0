/*
 * Runs when the sliding menu closes and restores the mail list header: the top menu container is
 * hidden and the message button replaces the mailbox button.
 */
package com.zalvitec.mobile.activity.mail;

import android.view.View;
import android.widget.ImageButton;

import com.zalvitec.mobile.messenger.R;

class MenuClosedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener {
	/**
	 * Its current content view must contain all three ids looked up on close.
	 */
	final MailManagerActivity activity;
	
	MenuClosedListener(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void onClose() {
		// Reverses MenuOpenedListener.onOpen: hides top_menu_ctn, shows mail_listmsg_btn and hides
		// mail_list_mailbox_btn.
		activity.findViewById(R.id.top_menu_ctn).setVisibility(View.GONE);
		((ImageButton) activity.findViewById(R.id.mail_listmsg_btn)).setVisibility(View.VISIBLE);
		((ImageButton) activity.findViewById(R.id.mail_list_mailbox_btn)).setVisibility(View.GONE);
	}
}
