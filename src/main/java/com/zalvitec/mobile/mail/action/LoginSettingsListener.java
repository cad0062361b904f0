/*
 * Dispatches clicks from the add-account, login-information, settings and font-size screens to the
 * activity it was built with, choosing the action by the clicked view's id. Most branches cast
 * that activity to the screen type that owns the button, so each id must only be wired on its own
 * screen; only the add-account save and account row branches check the type first. Navigation
 * branches start activities directly, and both login-information entries go through one helper
 * that passes a command code.
 */
package com.zalvitec.mobile.mail.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvitec.mobile.activity.mail.AddAccountActivity;
import com.zalvitec.mobile.activity.mail.FontSizeActivity;
import com.zalvitec.mobile.activity.mail.LoginInformationActivity;
import com.zalvitec.mobile.activity.mail.MailBoxEditActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.messenger.R;

/**
 * <p>
 * This is listener for Both Login Activity and Setting activity
 * </p>
 * 
 */
public class LoginSettingsListener implements View.OnClickListener {

    /**
     * The host screen; every branch calls it, casts it to a concrete screen or uses it as the
     * Context for a new intent.
     */
    private Activity activity;

    public LoginSettingsListener(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Starts LoginInformationActivity with the given value under the "cmd" extra; the menu passes
     * 1 for account information and 2 for version information.
     */
    private void openLoginInformation(int information) {

        // Open login information
        Intent loginInfo = new Intent(activity, LoginInformationActivity.class);
        loginInfo.putExtra("cmd", information);
        activity.startActivity(loginInfo);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // An id not listed below matches no case and the click is ignored.
        switch (id) {
            // Guarded with instanceof, so a save click on a screen that is not AddAccountActivity
            // does nothing.
            case R.id.add_account_save_btn:
                // Call login
                if (activity instanceof AddAccountActivity) {
                    ((AddAccountActivity) activity).login();
                }
                break;
            // The current screen finishes itself after starting AddAccountActivity, so pressing
            // back from the new screen does not return to it.
            case R.id.mail_setting_add_accounts_btn:
                // Add other account
                Intent addAccount = new Intent(activity, AddAccountActivity.class);
                activity.startActivity(addAccount);
                activity.finish();
                break;
            // All four back buttons share the system back behaviour of whichever screen hosts
            // them.
            case R.id.mail_setting_prev_btn:
            case R.id.login_information_prev_btn:
            case R.id.mail_font_size_prev_btn:
            case R.id.add_account_prev_btn:
                // Back screen
                activity.onBackPressed();
                break;
            // The cast is unchecked, so this button must sit on a LoginInformationActivity; on any
            // other host it throws ClassCastException.
            case R.id.button_logout:

                // Call logout account
                ((LoginInformationActivity) activity).logoutAndClearPreferences();
                break;
            case R.id.menu_login_info:
                // Open account information
                openLoginInformation(1);
                break;
            // Acts only on LoginInformationActivity, and the clicked view itself must be the
            // account row LinearLayout that is handed over.
            case R.id.account_container:

                // Open information
                if (activity instanceof LoginInformationActivity) {
                    ((LoginInformationActivity) activity).onAccountClick((LinearLayout) view);
                }
                break;

            // The logout button must sit two levels below its account row: the grandparent view is
            // cast to LinearLayout and passed as that row.
            case R.id.login_info_logout:
                // Logout from activity
                ((LoginInformationActivity) activity)
                        .onAccountLogoutClick((LinearLayout) view.getParent().getParent());
                break;

            // This and the other SettingsActivity branches below cast without a check, so these
            // ids must only be bound on the settings screen.
            case R.id.menu_general_default_folder:
                // Open default folder selection
                ((SettingsActivity) activity).openDefaultFolderPicker();
                break;
            case R.id.menu_general_edit_folder:
                // Open edit folder
                Intent editFolder = new Intent(activity, MailBoxEditActivity.class);
                activity.startActivity(editFolder);
                break;

            // Each notification row passes its setting code (1 notification, 6 preview) and its
            // tag with its view id; keep every pair with its row.
            case R.id.menu_general_notification:
                // Config notification
                ((SettingsActivity) activity).updateNotificationSetting(
                        1, id, 1);
                break;

            case R.id.menu_general_preview:
                // Config preview
                ((SettingsActivity) activity).updateNotificationSetting(
                        6, id,
                        2);
                break;
            case R.id.menu_general_notification_sound:
                // Config notification sound
                ((SettingsActivity) activity).updateNotificationSetting(
                        12, id,
                        3);
                break;
            case R.id.menu_general_notification_except_pc:
                // Config notification except pc
                ((SettingsActivity) activity).updateNotificationSetting(
                        18, id,
                        4);
                break;
            case R.id.menu_general_notification_sound_select_string:

                // Config notification sound select option
                ((SettingsActivity) activity).updateNotificationSetting(
                        24, id,
                        5);
                break;

            // All three drop-down buttons share one popup path and are told apart only by their
            // tag, which must be an Integer; a missing tag fails on unboxing with
            // NullPointerException and a non-Integer tag with ClassCastException.
            case R.id.drop_down_signature_btn:
            case R.id.drop_down_sync_btn:
            case R.id.drop_down_fontsie_btn:

                // Drop-down selector popup
                // Get tag container
                int tag = (Integer) view.getTag();

                // Show popup on setting activity by tag
                ((SettingsActivity) activity).showPopup(tag);
                break;

            case R.id.menu_general_font_size:
                // Open font size selection
                ((SettingsActivity) activity).openFontSizePicker();
                break;
            // The three font size rows map to indexes 0, 1 and 2 in the order small, usual, large,
            // and require a FontSizeActivity host.
            case R.id.menu_font_size_small:
                ((FontSizeActivity) activity).selectFontSize(0);
                break;
            case R.id.menu_font_size_usually:
                ((FontSizeActivity) activity).selectFontSize(1);
                break;
            case R.id.menu_font_size_largely:
                ((FontSizeActivity) activity).selectFontSize(2);
                break;

            case R.id.menu_cache_0:
                // Open clear cache dialog
                ((SettingsActivity) activity).showClearCacheDialog();
                break;
            // Reuses the login information screen, with command 2 where the account entry passes
            // 1.
            case R.id.menu_information_version:
                // Open version information
                openLoginInformation(2);
                break;
        }

    }
}
