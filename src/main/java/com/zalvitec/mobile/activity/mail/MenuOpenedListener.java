/*
 * Runs when the sliding menu opens: the folder navigator collapses first, then the top menu
 * container shows and the mailbox button replaces the message button.
 */
package com.zalvitec.mobile.activity.mail;

import android.view.View;
import android.widget.ImageButton;

import com.zalvitec.mobile.messenger.R;

class MenuOpenedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {
	final MailManagerActivity activity;
	
	MenuOpenedListener(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void onOpen() {
		// MenuClosedListener undoes the three visibility changes below, but not this collapse.
		activity.folderNavigator.collapseMenu();
		activity.findViewById(R.id.top_menu_ctn).setVisibility(View.VISIBLE);
		((ImageButton) activity.findViewById(R.id.mail_listmsg_btn)).setVisibility(View.GONE);
		((ImageButton) activity.findViewById(R.id.mail_list_mailbox_btn)).setVisibility(View.VISIBLE);
	}
}
