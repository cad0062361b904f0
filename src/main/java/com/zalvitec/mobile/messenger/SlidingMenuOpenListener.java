/*
 * When the sliding menu opens, swaps the mailbox button to the chatting icon;
 * SlidingMenuCloseListener restores the contact icon on close.
 */
package com.zalvitec.mobile.messenger;

import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

// 监听滑动菜单打开
class SlidingMenuOpenListener implements SlidingMenu.OnOpenListener {
    SlidingMenuOpenListener(SlidingMenuSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    final SlidingMenuSetupTask setupTask;

    @Override
    public void onOpen() {
        ImageButton mailBoxBtn =
                (ImageButton) setupTask.activity.findViewById(R.id.mail_list_mailbox_btn);
        mailBoxBtn.setImageResource(R.drawable.icon_chatting_blue);
    }
}
