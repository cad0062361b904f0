/*
 * Routes menu-bar clicks by view id to the owning activity. The right button toggles the menu, and
 * a popup item launches the suite app whose number is stored in its tag. The top container opens
 * or closes the menu only inside the mail manager.
 */
package com.zalvitec.mobile.net;

import android.view.View;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.R;

public class MenuClickListener implements View.OnClickListener {
    private BaseActivity activity;

    public MenuClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menubar_right_layout:
            activity.toggleMenu();
            break;
        case R.id.popup_menubar_item:
            // The tag must hold an integer string, or parseInt throws.
            activity.launchSuiteApp(Integer.parseInt(v.getTag().toString()));
            break;
        case R.id.top_menu_ctn:
            if (activity instanceof MailManagerActivity) {
                activity.openCloseMenu();
            }
            break;
        }
    }
}
