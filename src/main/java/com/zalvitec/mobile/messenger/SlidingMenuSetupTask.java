/*
 * Sets up the left sliding menu around the messenger activity: registers the activity with the
 * application, builds the menu bar, attaches the menu with its open and close listeners, then
 * creates the drawer controller and folder service. An exception there sends the user to the login
 * screen and ends the activity. Otherwise the menu header shows the account name and address, and
 * a background thread fills the mail cache when it is empty.
 */
package com.zalvitec.mobile.messenger;

import android.content.Intent;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailBoxListController;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

// 初始化滑动菜单
class SlidingMenuSetupTask implements Runnable {
    SlidingMenuSetupTask(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void run() {
        DubuApplication appContext = (DubuApplication) activity.getApplication();
        appContext.setCurrentActivity(activity);
        activity.setupMenuBar();
        activity.slidingMenu = new SlidingMenu(activity);
        activity.slidingMenu.setMode(SlidingMenu.LEFT);
        activity.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        activity.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        activity.slidingMenu.setFadeDegree(0.35F);
        activity.slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        activity.slidingMenu.setMenu(R.layout.mail_manager_menu_slide);
        activity.slidingMenu.setOnCloseListener(new SlidingMenuCloseListener(this));
        activity.slidingMenu.setOnOpenListener(new SlidingMenuOpenListener(this));
        try {
            activity.drawerHelper = new MailBoxListController(activity);
            // The folder service takes currentJid and dbName as they stand when this task runs.
            activity.mailService =
                    new FolderService(activity, activity.currentJid, activity.dbName);
            activity.drawerHelper.onCreate();
            activity.drawerHelper.updateTabVisibility();
            activity.drawerHelper.reloadGroups(true);
        } catch (Exception ex) {
            // 初始化失败，跳转登录
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.putExtra("room", activity.roomJid);
            loginIntent.putExtra("jid", activity.currentJid);
            loginIntent.setAction("Notification");
            activity.startActivity(loginIntent);
            activity.finish();
            return;
        }
        TextView nameText = (TextView) activity.findViewById(R.id.mail_box_menu_info_name);
        TextView emailText = (TextView) activity.findViewById(R.id.mail_box_menu_info_mail);
        AccountInfo account = appContext.getAccountInfo();
        // With no account the header text is left unset, and the cache load below still starts
        // with a null account.
        if (account != null) {
            nameText.setText(account.getFullName());
            emailText.setText(account.getUserName());
        }
        // 预加载邮件消息缓存
        if (MailListController.cachedMessages == null) {
            new Thread(new AccountInfoLoader(this, account)).start();
        }
    }
}
