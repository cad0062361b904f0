package com.zalvitec.mobile.activity.mail;

import android.widget.ImageButton;

import com.zalvitec.mobile.messenger.R;

class MenuOpenedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {
	final MailManagerActivity activity;
	
	MenuOpenedListener(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void onOpen() {
		activity.folderNavigator.collapseMenu();
		activity.findViewById(R.id.top_menu_ctn).setVisibility(0);
		((ImageButton) activity.findViewById(R.id.mail_listmsg_btn)).setVisibility(8);
		((ImageButton) activity.findViewById(R.id.mail_list_mailbox_btn)).setVisibility(0);
	}
}
