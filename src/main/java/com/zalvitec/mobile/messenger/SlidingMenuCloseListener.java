/*
 * On close, collapses the drawer controller and sets the mailbox button back to the contact icon;
 * SlidingMenuOpenListener sets the chatting icon when the menu opens.
 */
package com.zalvitec.mobile.messenger;

import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

// 监听滑动菜单关闭
class SlidingMenuCloseListener implements SlidingMenu.OnCloseListener {
    SlidingMenuCloseListener(SlidingMenuSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    final SlidingMenuSetupTask setupTask;

    @Override
    public void onClose() {
        setupTask.activity.drawerHelper.collapseMenu();
        // 恢复邮箱按钮图标
        ImageButton mailBoxBtn =
                (ImageButton) setupTask.activity.findViewById(R.id.mail_list_mailbox_btn);
        mailBoxBtn.setImageResource(R.drawable.icon_contact);
    }
}
