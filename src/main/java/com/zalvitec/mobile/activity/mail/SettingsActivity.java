/*
 * Shows and edits a mail account's settings screen: default folder, signature, sync interval, font
 * size, notification toggles, notification sound and cache usage. onCreate builds the storage
 * services, then loadAccountInfo takes the account and the shared MailSettingsInfo from the
 * application, wires every row to one LoginSettingsListener, builds the popup menus, and starts a
 * background settings load when the network is up. User choices come back through the public
 * setters, updateNotificationSetting and onActivityResult; each updates the on-screen label, the
 * in-memory settings object and, unless flagged as initial, the store through saveSettingByIndex.
 * Notification flags live both in static fields on DubuMessengerApplication and in the
 * "dubuSettingGeneralNotification" preferences, and the two are written together.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.BaseParamInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.SettingResultInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.action.LoginSettingsListener;
import com.zalvitec.mobile.mail.action.MailSyncManager;
import com.zalvitec.mobile.mail.action.SettingsLoadTask;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.TextHelper;

import java.io.File;
import java.util.List;

/**
 * Setting indexes passed to saveSettingByIndex here are 0 default folder, 1 notification, 2
 * signature, 3 sync interval, 4 font size and 6 preview. updateNotificationSetting passes its type
 * argument through unchanged, so other indexes can be used there as well.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Click handler shared by every row, drop-down button and the back button. The drop-down
     * buttons carry Integer tags 2, 3 and 4, which match the ids that showPopup accepts.
     */
    private LoginSettingsListener loginListener;
    private AccountStore mailService;
    MailSettingsService settingService;
    private FolderService folderService;
    private SharedPreferences preferences;
    /**
     * Holds the most recent background settings load. loadSettings cancels it before starting a
     * new one, and finish cancels it, so no more than one load started here is left running.
     */
    private SettingsLoadTask loadTask = null;

    AccountInfo account;
    /**
     * Taken from the application object the first time through loadAccountInfo and then changed in
     * place by every setter in this class. Any other code holding the same instance sees those
     * changes.
     */
    private MailSettingsInfo settings;
    /**
     * Last folder passed to setDefaultFolder. It is handed to the default folder picker so that
     * the picker opens on the current choice.
     */
    private FolderInfo defaultFolder;

    private FolderManager folderManager;
    private CheckBox messageCheckBox;
    private CheckBox vibrationCheckBox;
    private CheckBox soundCheckBox;
    private CheckBox exceptPcCheckBox;

    private CustomPopupDialog signaturePopup;
    private CustomPopupDialog syncPopup;
    private CustomPopupDialog fontSizePopup;
    private CustomPopupDialog soundPopup;

    private CustomAlertDialog clearCacheDialog;
    /**
     * Result of the most recent ringtone or audio pick. If the URI cannot be read, it falls back
     * to DubuMessengerApplication.defaultNotificationSound.
     */
    private String ringtoneUri;
    private String ringtoneTitle = null;
    /**
     * Localized fallback title for a picked sound whose title cannot be read. It is loaded in
     * onCreate and loaded again in onResume if it is null.
     */
    private String defaultSoundName;

    /**
     * Row that shows the chosen sound name. updateNotificationSetting looks it up again each time,
     * and saveSoundPrefs receives it so the label can be refreshed.
     */
    private RelativeLayout soundSelectLayout;

    /**
     * 111 is the popup id that showPopup maps to soundPopup; updateNotificationSetting calls this
     * for tag 5.
     */
    private void showSoundSelectPopup() {
        showPopup(111);

    }

    /**
     * Flips the checkbox and reports its new state as 1 for checked and 0 for unchecked, so a
     * checked box returns 0. The result is stored straight into the notification preference
     * values.
     */
    private int toggleCheckBox(CheckBox item) {
        if (item.isChecked()) item.setChecked(false);
        else item.setChecked(true);

        if (item.isChecked()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Starts the screen from any Context. A non-Activity context may need FLAG_ACTIVITY_NEW_TASK,
     * which is not added here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    private void setCheckBoxState(CheckBox item, int state) {
        // The else binds to the inner if, so a null checkbox is left alone. A state of 1 checks
        // the box, and any other value, including 0 or -1, unchecks it.
        if (item != null) if (state == 1) item.setChecked(true);
        else item.setChecked(false);
    }

    /**
     * Makes the three dependent notification checkboxes usable and gives them the normal check
     * drawable; disableCheckBoxes below is its exact counterpart.
     */
    private void enableCheckBoxes(CheckBox item1, CheckBox item2,
                                  CheckBox item3) {
        item1.setEnabled(true);
        item2.setEnabled(true);
        item3.setEnabled(true);
        item1.setButtonDrawable(R.drawable.btn_check);
        item2.setButtonDrawable(R.drawable.btn_check);
        item3.setButtonDrawable(R.drawable.btn_check);
    }

    /**
     * Adds up the lengths of all files under f, recursing into subdirectories; directory entries
     * themselves add nothing. For example, a folder with a 100-byte file and a subfolder holding a
     * 50-byte file gives 150.
     */
    public static long computeFileSize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        for (File aFlist : flist) {
            if (aFlist.isFile()) size = size + aFlist.length();
            else
                size = size + computeFileSize(aFlist);
        }
        return size;
    }

    private void disableCheckBoxes(CheckBox item1, CheckBox item2,
                                   CheckBox item3) {
        item1.setEnabled(false);
        item2.setEnabled(false);
        item3.setEnabled(false);
        item1.setButtonDrawable(R.drawable.check_disable);
        item2.setButtonDrawable(R.drawable.check_disable);
        item3.setButtonDrawable(R.drawable.check_disable);
    }

    /**
     * Maps a sync interval in minutes to its label. Only 5, 15, 30, 60, 180, 360 and 1440 have
     * their own strings; 0 and any other value, such as 10, fall back to the "none" label. A new
     * interval offered in syncPopup needs a new case here.
     */
    private String getSyncMailboxLabel(int value) {
        String label = getResources().getString(R.string.setting_sync_mailbox_combobox_none);
        switch (value) {
            case 5:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_5minutes);
                break;
            case 15:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_15minutes);
                break;
            case 30:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_30minutes);
                break;
            case 60:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_1hour);
                break;
            case 180:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_3hours);
                break;
            case 360:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_6hours);
                break;
            case 1440:
                label = getResources().getString(R.string.setting_sync_mailbox_combobox_24hours);
                break;
        }
        return label;
    }

    /**
     * 0 gives the small label and 1 the usual label. Every other value, including 2, negative
     * numbers and values above 2, gives the large label.
     */
    private String getFontSizeLabel(int value) {
        String label = null;

        if (value == 0) {
            label = getResources().getString(R.string.setting_fontsize_combobox_small);
        } else if (value == 1) {
            label = getResources().getString(R.string.setting_fontsize_combobox_usually);
        } else {
            label = getResources().getString(R.string.setting_fontsize_combobox_largely);
        }

        return label;
    }

    /**
     * Sets the four notification checkboxes from the static flags in DubuMessengerApplication,
     * which saveNotificationPrefs keeps in step with preferences. When message alerts are off, the
     * three dependent boxes are disabled first. The per-flag blocks below still run afterwards, so
     * a dependent flag of 1 shows a checked but disabled box.
     */
    private void initNotificationSettings() {
        messageCheckBox = (CheckBox) findViewById(R.id.checkboxMessageNotification);
        vibrationCheckBox = (CheckBox) findViewById(R.id.checkboxVibration);
        soundCheckBox = (CheckBox) findViewById(R.id.checkboxSound);
        exceptPcCheckBox = (CheckBox) findViewById(R.id.checkboxExceptPC);

        if (DubuMessengerApplication.messageAlert == 1) {
            enableCheckBoxes(vibrationCheckBox, soundCheckBox, exceptPcCheckBox);
            messageCheckBox.setChecked(true);
        } else {
            disableCheckBoxes(vibrationCheckBox, soundCheckBox, exceptPcCheckBox);
            messageCheckBox.setChecked(false);
            vibrationCheckBox.setChecked(false);
            soundCheckBox.setChecked(false);
            exceptPcCheckBox.setChecked(false);
        }

        if (DubuMessengerApplication.vibrationAlert == 1) {
            vibrationCheckBox.setChecked(true);
        } else {
            vibrationCheckBox.setChecked(false);
        }

        if (DubuMessengerApplication.soundAlert == 1) {
            soundCheckBox.setChecked(true);
        } else {
            soundCheckBox.setChecked(false);
        }

        if (DubuMessengerApplication.exceptPcAlert == 1) {
            exceptPcCheckBox.setChecked(true);
        } else {
            exceptPcCheckBox.setChecked(false);
        }

        soundSelectLayout = (RelativeLayout) findViewById(R.id.menu_general_notification_sound_select_string);
        // A missing layout or label view is ignored here, so the screen still opens without the
        // sound name.
        try {
            TextView tv = (TextView) soundSelectLayout.findViewById(R.id.general_notification_sound_select_string);
            tv.setText(DubuMessengerApplication.defaultRingtoneName);
        } catch (Exception ex) {
        }

    }

    /**
     * Fills account and settings only while they are null, so a reload from onResume keeps the
     * same objects. The login label, however, is read from the application again each time.
     * setupListeners and loadSettings need account and settings to be set, so they run after that
     * lookup.
     */
    private void loadAccountInfo() {
        DubuApplication app = (DubuApplication) this.getApplication();
        if (app != null) {
            if (account == null) {
                account = app.getAccountInfo();
            }
            if (settings == null) {
                settings = app.getMailSettings();
            }
            RelativeLayout item = (RelativeLayout) findViewById(R.id.menu_login_info);

            TextView itemTextView = (TextView) item.findViewById(R.id.login_info_account);
            itemTextView.setText(app.getAccountInfo().getUserName());

            showVersion(R.id.current_version_info);
        }

        setupListeners();
        loadSettings();
    }

    /**
     * Asks the server for settings only when a network connection exists, with request type 5. The
     * signature label and popup are built from the local store either way. Any failure is logged
     * and the screen stays as it is.
     */
    private void loadSettings() {
        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                BaseParamInfo param = new BaseParamInfo();
                param.setUserName(account.getUserName());
                param.setAccountId(account.getAccountId());
                param.setDomainId(account.getDomainId());
                param.setSessionId(account.getSessionId());
                param.setType(5);

                // Cancels an earlier load so that a reload does not leave two tasks reporting back
                // to this activity.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new SettingsLoadTask(this);
                loadTask.executeCompat(new BaseParamInfo[]{param});
            }
            loadSignature();
            loadSignatureList(settingService
                    .getAccountSignatures(account));

        } catch (Exception ex) {
            Log.e("Dubu Mail Settings", "", ex);
        }
    }

    /**
     * Handles a tap on one notification row. state is the clicked row's view id, and tag picks the
     * action: 1 toggles message alerts, 2 vibration, 3 sound, 4 except-PC, and 5 opens the sound
     * chooser. While message alerts are off, tags 2 to 5 only redraw the dependent boxes as
     * disabled. newValue stays 1 unless a toggle ran, and it is what gets saved under the type
     * index.
     */
    public void updateNotificationSetting(int type, int state, int tag) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("dubuSettingGeneralNotification",
                Context.MODE_PRIVATE);

        RelativeLayout notificationView = (RelativeLayout) findViewById(state);
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.menu_general_notification);
        RelativeLayout vibrationView = (RelativeLayout) findViewById(R.id.menu_general_preview);
        RelativeLayout soundView = (RelativeLayout) findViewById(R.id.menu_general_notification_sound);
        RelativeLayout exceptPCView = (RelativeLayout) findViewById(R.id.menu_general_notification_except_pc);
        soundSelectLayout = (RelativeLayout) findViewById(R.id.menu_general_notification_sound_select_string);

        CheckBox mainCheckBox = (CheckBox) mainView.findViewById(R.id.checkboxMessageNotification);
        CheckBox notificationCheckBox = (CheckBox) vibrationView.findViewById(R.id.checkboxVibration);
        CheckBox soundCheckBox = (CheckBox) soundView.findViewById(R.id.checkboxSound);
        CheckBox exceptPCCheckBox = (CheckBox) exceptPCView.findViewById(R.id.checkboxExceptPC);

        // Current stored values, each defaulting to 1 when absent. Only the one changed by this
        // tap is replaced before all four are written back.
        int messageValue = prefs.getInt("message", 1);
        int soundValue = prefs.getInt("sound", 1);
        int vibrationValue = prefs.getInt("vibration", 1);
        int exceptPcValue = prefs.getInt("exceptionPC", 1);
        int newValue = 1;

        if (tag == 1) {
            newValue = toggleCheckBox((CheckBox) notificationView
                    .findViewById(R.id.checkboxMessageNotification));

            if (newValue == 0) {
                disableCheckBoxes(notificationCheckBox, soundCheckBox,
                        exceptPCCheckBox);
                mainCheckBox.setChecked(false);
                messageValue = newValue;
            } else {
                enableCheckBoxes(notificationCheckBox, soundCheckBox,
                        exceptPCCheckBox);
                mainCheckBox.setChecked(true);
                messageValue = newValue;
            }
        } else if (DubuMessengerApplication.messageAlert == 0) {
            disableCheckBoxes(notificationCheckBox, soundCheckBox,
                    exceptPCCheckBox);
            mainCheckBox.setChecked(false);
        } else {
            enableCheckBoxes(notificationCheckBox, soundCheckBox,
                    exceptPCCheckBox);

            if (tag == 2) {
                newValue = toggleCheckBox((CheckBox) notificationView
                        .findViewById(R.id.checkboxVibration));
                if (newValue == 1) {
                    notificationCheckBox.setChecked(true);
                    vibrationValue = newValue;
                } else {
                    notificationCheckBox.setChecked(false);
                    vibrationValue = newValue;
                }
            } else if (tag == 3) {
                newValue = toggleCheckBox((CheckBox) notificationView
                        .findViewById(R.id.checkboxSound));
                if (newValue == 1) {
                    soundCheckBox.setChecked(true);
                    soundValue = newValue;
                } else {
                    soundCheckBox.setChecked(false);
                    soundValue = newValue;
                }
            } else if (tag == 4) {
                newValue = toggleCheckBox((CheckBox) notificationView
                        .findViewById(R.id.checkboxExceptPC));
                if (newValue == 1) {
                    exceptPCCheckBox.setChecked(true);
                    exceptPcValue = newValue;
                } else {
                    exceptPCCheckBox.setChecked(false);
                    exceptPcValue = newValue;
                }
            } else if (tag == 5) {
                showSoundSelectPopup();
            }
        }

        // All four values are written on every tap, including tag 5 and the disabled case, where
        // they are unchanged.
        saveNotificationPrefs(prefs, messageValue, soundValue, vibrationValue, exceptPcValue);

        // Storage errors are swallowed. The checkbox and preferences then show the new value while
        // the indexed setting and the settings object may keep the old one.
        try {
            settingService.saveSettingByIndex(account.getUserName(), type,
                    Integer.valueOf(newValue));

            // Only types 1 and 6 update the in-memory settings object; other types are persisted
            // but not mirrored.
            if (type == 1) {
                this.settings.setNotification(newValue);
            } else if (type == 6) {
                this.settings.setPreview(newValue);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the interval label in both the drop-down and the summary, and stores it in settings.
     * When initial is false, it also persists the interval at index 3. MailSyncManager.getInstance
     * is then called with the current folder id only for its side effect, and its return value is
     * not kept. setupListeners passes true so that drawing the screen does not write to the store.
     */
    public void setSyncMailboxInterval(int syncInterval, boolean initial) {
        String label = getSyncMailboxLabel(syncInterval);
        RelativeLayout notificationView = (RelativeLayout) findViewById(R.id.menu_general_sync_mail_box);
        TextView syncSettings = (TextView) notificationView.findViewById(R.id.drop_down_sync_title);
        syncSettings.setText(label);
        this.settings.setSyncMailBox(syncInterval);

        TextView current = (TextView) findViewById(R.id.current_sync_label);
        current.setText(label);

        if (!initial) {
            settingService.saveSettingByIndex(account.getUserName(), 3,
                    Integer.valueOf(syncInterval));

            DubuApplication application = DubuApplication.getInstance();
            MailSyncManager.getInstance(application, folderManager.getCurrentFolder().getId());
        }
    }

    /**
     * Mirrors the four values into static fields before persisting: message goes to messageAlert,
     * vibration to vibrationAlert, sound to soundAlert and exceptPc to exceptPcAlert.
     * initNotificationSettings and updateNotificationSetting read those fields back, so both
     * stores must be written together.
     */
    public void saveNotificationPrefs(SharedPreferences prefs, int message, int sound, int vibration, int exceptPc) {
        DubuMessengerApplication.messageAlert = message;
        DubuMessengerApplication.vibrationAlert = vibration;
        DubuMessengerApplication.soundAlert = sound;
        DubuMessengerApplication.exceptPcAlert = exceptPc;

        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.remove("message");
        mEditor.remove("sound");
        mEditor.remove("vibration");
        mEditor.putInt("message", message);
        mEditor.putInt("sound", sound);
        mEditor.putInt("vibration", vibration);
        mEditor.putInt("exceptionPC", exceptPc);
        mEditor.commit();
    }

    /**
     * An empty or null sound name keeps the previously stored name, while the URI is always
     * replaced. For example, a picked sound with no readable title keeps showing the old label.
     */
    public void saveSoundPrefs(SharedPreferences prefs, String soundUri, String soundName, RelativeLayout soundSelectLayout) {
        if (soundName == null || soundName.length() == 0) {
            soundName = DubuMessengerApplication.defaultRingtoneName;
        }

        DubuMessengerApplication.defaultRingtone = soundUri;
        DubuMessengerApplication.defaultRingtoneName = soundName;

        SharedPreferences.Editor mEditor = prefs.edit();
        // Removing the keys before putting them changes nothing in the end, because the puts
        // replace the same keys within one commit.
        mEditor.remove("selectSound");
        mEditor.remove("nameSound");
        mEditor.putString("selectSound", soundUri);
        mEditor.putString("nameSound", soundName);
        mEditor.commit();

        // The label refresh is optional; a null layout or missing view is ignored after the
        // preferences are already committed.
        try {
            TextView tv = (TextView) soundSelectLayout.findViewById(R.id.general_notification_sound_select_string);
            tv.setText(soundName);
        } catch (Exception ex) {
        }
    }

    /**
     * A null folder is ignored, so defaultFolder and the label keep their previous values. Callers
     * may pass the result of a folder lookup that can come back empty.
     */
    public void setDefaultFolder(FolderInfo folder) {
        if (folder != null) {
            defaultFolder = folder;

            RelativeLayout defaultFolderView = (RelativeLayout) findViewById(R.id.menu_general_default_folder);
            TextView defaultFolderTextView = (TextView) defaultFolderView.findViewById(R.id.general_default_folder_summary);
            defaultFolderTextView.setText(getFolderName(folder));
        }
    }

    /**
     * Reads the current signature id before posting, so SettingsSaveTask can compare it with the
     * server result. runOnUiThread runs the task at once when already on the UI thread and
     * otherwise queues it, so this can be called from the background load.
     */
    public void onSettingResult(SettingResultInfo info) {
        int currentSignatureId = settings.getSignature();
        DubuApplication.versionInfo = info.versionApp;
        runOnUiThread(new SettingsSaveTask(this, info, currentSignatureId));
    }

    /**
     * A null info stands for "no signature": it is replaced by an entry with id 0 and the
     * localized "none" title. When initial is false, the id is saved at index 2 and the content
     * under the key "signature_content". Errors are logged and any UI changes already made are
     * kept.
     */
    public void setSignature(SignatureResultInfo info, boolean initial) {
        try {
            if (info == null) {
                info = new SignatureResultInfo();
                info.setSignatureId(Integer.valueOf(0));
                info.setSignatureTitle(getString(R.string.setting_list_subtitle_signature_none));
            }

            String signatureTitle = info.getSignatureTitle();

            RelativeLayout signatureView = (RelativeLayout) findViewById(R.id.menu_general_signature);
            TextView signatureTitleView = (TextView) signatureView.findViewById(R.id.drop_down_signature_title);

            signatureTitleView.setText(signatureTitle);

            settings.setSignature(info.getSignatureId());
            settings.setDefaultSignatureContent(info.getSignatureContent());

            TextView currentLabel = (TextView) findViewById(R.id.current_signature_label);
            currentLabel.setText(signatureTitle);

            if (!initial) {
                settingService.saveSettingByIndex(account.getUserName(), 2,
                    info.getSignatureId());

                settingService.saveSetting(account.getUserName(), "signature_content", info.getSignatureContent());
            }

        } catch (Exception ex) {
            Log.e("Dubu Mail Settings", "", ex);
        }
    }

    /**
     * Rebuilds signaturePopup. The preselected entry is a synthetic "none" when the stored id is
     * 0, and otherwise comes from settingService. The "none" row is always added first, so an
     * empty or null list still gives a one-row popup that showPopup(2) can open.
     */
    public void loadSignatureList(List signatures) {
        try {
            SignatureResultInfo str;
            SignatureResultInfo selected;
            if (settings.getSignature() == 0) {
                selected = new SignatureResultInfo();
                selected.setSignatureId(Integer.valueOf(0));
                selected.setSignatureTitle(getString(R.string.setting_list_subtitle_signature_none));
            } else {
                selected = settingService.getSignature(settings.getSignature(), account);
            }

            signaturePopup = new CustomPopupDialog(this, -1,
                getString(R.string.setting_list_subtitle_signature),
                selected);

            str = new SignatureResultInfo();
            str.setSignatureId(Integer.valueOf(0));
            str.setSignatureTitle(getString(R.string.setting_list_subtitle_signature_none));
            signaturePopup.addMenuRow(getString(R.string.setting_list_subtitle_signature_none), R.id.popup_signature_none,
                R.layout.mail_custom_popup_row_check, str, true);

            if (signatures == null || signatures.size() <= 0) {
                return;
            }
            // Each signature's content is decoded in place on the list item before it becomes a
            // row. A failing item is logged and skipped, and the rest are still added; each row id
            // is the signature id.
            for (int i = 0; i < signatures.size(); i++) {
                try {
                    str = (SignatureResultInfo) signatures.get(i);
                    str.setSignatureContent(TextHelper.decodeUtf16(str.getSignatureContent()));
                    signaturePopup.addMenuRow(str.getSignatureTitle(), str.getSignatureId().intValue(),
                        R.layout.mail_custom_popup_row_check, str, true);
                } catch (Exception ex) {
                    Log.e("Dubu Mail Settings", ex.getMessage());
                }
            }

        } catch (Exception ex) {
            Log.e("Dubu Mail Settings", "", ex);
        }
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. The first child
     * that cannot be deleted stops the walk with false, leaving later siblings and the parent in
     * place.
     */
    public boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                boolean success = deleteRecursively(child);
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Known folder types get localized names: 1 inbox, 2 drafts, 3 sent, 4 trash, 5 spam, 9 my
     * mailbox. Any other type, such as 6, shows the folder's own name.
     */
    public String getFolderName(FolderInfo folder) {
        String name;
        Resources res = getResources();
        switch (folder.getType()) {
            case 1:
                name = res.getString(R.string.maibox_navigator_inbox);
                break;
            case 2:
                name = res.getString(R.string.maibox_navigator_drafts);
                break;
            case 3:
                name = res.getString(R.string.maibox_navigator_sent);
                break;
            case 4:
                name = res.getString(R.string.maibox_navigator_trash);
                break;
            case 5:
                name = res.getString(R.string.maibox_navigator_spam);
                break;
            case 9:
                name = res.getString(R.string.maibox_navigator_mymailbox);
                break;
            default:
                name = folder.getName();
        }
        return name;
    }

    /**
     * Works like setSyncMailboxInterval. It always updates both labels and settings, and persists
     * at index 4 only when initial is false.
     */
    public void setFontSize(int fontSize, boolean initial) {

        String label = getFontSizeLabel(fontSize);

        RelativeLayout fontSizeView = (RelativeLayout) findViewById(R.id.menu_general_font_size);
        TextView syncSettings = (TextView) fontSizeView.findViewById(R.id.drop_down_fontsize);
        syncSettings.setText(label);

        TextView current = (TextView) findViewById(R.id.current_fontsize_label);
        current.setText(label);

        this.settings.setFontSize(fontSize);

        if (!initial) {
            settingService.saveSettingByIndex(account.getUserName(), 4,
                    Integer.valueOf(fontSize));
        }
    }

    /**
     * Ids 3 and 4 expect syncPopup and fontSizePopup to have been built by setupListeners. Ids 2
     * and 111 check for null because their popups are built in other places. Any other id does
     * nothing.
     */
    public void showPopup(int id) {
        if (id == 3) {
            syncPopup.showDialog();
        } else if (id == 4) {
            fontSizePopup.showDialog();
        } else if (id == 2) {
            if (signaturePopup != null) {
                signaturePopup.showDialog();
            }
        } else if (id == 111) {
            if (soundPopup != null) {
                soundPopup.showDialog();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Request codes: 1 is the default folder picker, 4 the font size screen, 5 the system ringtone
     * picker, 6 the audio picker from openMusicPicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The font size screen returns its choice under "font_size". A missing extra is read as 1,
        // which shows the usual size.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setFontSize(data.getIntExtra("font_size", 1), false);
        }

        // The folder picker returns the chosen folder under "default_folder". The folder is shown,
        // saved at index 0 and made the current folder, and is marked dirty before sync is
        // restarted on it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            FolderInfo folder = (FolderInfo) data.getSerializableExtra("default_folder");
            setDefaultFolder(folder);
            settings.setDefaultFolder(folder.getId());

            folder.setDirty(true);
            folderManager.setCurrentFolder(folder);
            DubuApplication application = DubuApplication.getInstance();
            MailSyncManager.getInstance(application, folderManager.getCurrentFolder().getId());

            settingService.saveSettingByIndex(account.getUserName(), 0,
                folder.getId());
        }

        // Both sound pickers end in the same fallback chain. A null URI or any failure uses the
        // application's default notification sound with defaultSoundName as the title, and the
        // result is always saved through saveSoundPrefs.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5 || requestCode == 6) {
                Uri uri = null;
                try {
                    if (requestCode == 5) {
                        // The system ringtone picker returns its URI as a Parcelable extra, while
                        // the audio picker returns it as the intent data; that is why the two
                        // codes read from different places.
                        uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    } else if (requestCode == 6) {
                        uri = data.getData();
                    }

                    if (uri != null) {
                        try {
                            ringtoneUri = uri.toString();
                        } catch (Exception ex) {
                            ringtoneUri = DubuMessengerApplication.defaultNotificationSound;
                        }

                        // The title is read through RingtoneManager. A URI it cannot resolve falls
                        // back to the localized default title, while the URI itself is still kept.
                        try {
                            Ringtone r = RingtoneManager.getRingtone(this, uri);
                            ringtoneTitle = r.getTitle(this);
                        } catch (Exception ex) {
                            ringtoneTitle = defaultSoundName;
                        }
                    } else {
                        ringtoneUri = DubuMessengerApplication.defaultNotificationSound;
                        ringtoneTitle = defaultSoundName;
                    }
                } catch (Exception ex) {
                    ringtoneTitle = defaultSoundName;
                    ringtoneUri = DubuMessengerApplication.defaultNotificationSound;
                }

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("dubuSettingGeneralNotification",
                    Context.MODE_PRIVATE);

                saveSoundPrefs(prefs, ringtoneUri, ringtoneTitle, soundSelectLayout);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);

            // Loaded before anything else so the sound pickers' fallback title is ready.
            defaultSoundName = getResources().getString(R.string.setting_list_default_sound_select);

            loginListener = new LoginSettingsListener(this);
            mailService = new AccountStore(this, currentJid, dbName);
            settingService = new MailSettingsService(this, currentJid, dbName);
            folderService = new FolderService(this, currentJid, dbName);
            preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // Shared folder cache; the default-folder and sync-interval paths read and change its
            // current folder.
            folderManager = FolderManager.getInstance(getApplication());

            loadAccountInfo();
            initNotificationSettings();
        } catch (Exception ex) {
            Log.e("Dubu Mail Settings", "", ex);
            throw new MailException("onCreate", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded again here if it is null, so the sound pickers always have a fallback title.
        if (defaultSoundName == null) {
            defaultSoundName = getResources().getString(R.string.setting_list_default_sound_select);
        }

        // Bit 0 of DubuApplication.reloadFlags is a one-shot reload flag. When it is set, account
        // info is reloaded once and the XOR clears only that bit. For example, 3 triggers a reload
        // and becomes 2; 2 does nothing.
        if ((DubuApplication.reloadFlags & 1) == 1) {
            loadAccountInfo();

            DubuApplication.reloadFlags ^= 1;
        }
    }

    /**
     * Opens the default folder picker on request code 1, preselecting defaultFolder. The result
     * comes back in onActivityResult under "default_folder".
     */
    public void openDefaultFolderPicker() {
        Intent intent = new Intent(this, MailBoxDefaultActivity.class);
        intent.putExtra("folder", defaultFolder);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the font size screen on request code 4 with the current size. The screen returns its
     * choice under the same "font_size" key.
     */
    public void openFontSizePicker() {
        Intent intent = new Intent(this, FontSizeActivity.class);
        intent.putExtra("font_size", settings.getFontSize());
        startActivityForResult(intent, 4);
    }

    /**
     * Opens the system notification-sound picker on request code 5. The stored "selectSound" URI,
     * or the system default notification URI when none is stored, is copied into the static field
     * and passed as the existing choice so the picker marks it.
     */
    public void openRingtonePicker() {
        Intent intent;
        intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("dubuSettingGeneralNotification",
            Context.MODE_PRIVATE);
        DubuMessengerApplication.defaultRingtone = prefs.getString("selectSound",
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        Uri existingUri = null;

        // If parsing fails, existingUri stays null and the picker opens without a preselected
        // sound.
        try {
            existingUri = Uri.parse(DubuMessengerApplication.defaultRingtone);
        } catch (Exception ex) {

        }

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);

        startActivityForResult(intent, 5);
    }

    /**
     * Opens an audio chooser on request code 6. The picked item's URI comes back as the intent
     * data, which onActivityResult handles.
     */
    public void openMusicPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(MediaStore.Audio.Playlists.CONTENT_TYPE);
        intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Ringtone"), 6);
    }

    /**
     * A stored id of 0 shows the "none" signature. Both branches pass initial true, so loading
     * never writes back to the store.
     */
    public void loadSignature() {
        if (settings.getSignature() == 0) {
            setSignature(null, true);
        } else {
            // Before the first settings load the signature table is still empty: keep the
            // account's signature rather than clearing it.
            SignatureResultInfo signature = settingService.getSignature(settings.getSignature(), account);
            if (signature != null) {
                setSignature(signature, true);
            }
        }
    }

    /**
     * Attaches the shared listener to every row and builds soundPopup, syncPopup and
     * fontSizePopup. It also draws the stored default folder, checkbox states, sync interval and
     * font size. All of this runs in one try block, so a failure, for example a missing view,
     * leaves every later row unwired and logs the error.
     */
    public void setupListeners() {
        try {
            RelativeLayout item = (RelativeLayout) findViewById(R.id.menu_login_info);
            item.setOnClickListener(loginListener);

            RelativeLayout item0 = (RelativeLayout) findViewById(R.id.menu_information_version);
            item0.setOnClickListener(loginListener);

            RelativeLayout defaultFolderView = (RelativeLayout) findViewById(R.id.menu_general_default_folder);
            defaultFolderView.setOnClickListener(loginListener);
            // The stored default folder id is looked up for this account; a lookup that returns
            // null leaves the folder label unchanged.
            setDefaultFolder(
                    folderService.getFolderById(Long.valueOf(settings.getDefaultFolder()), account));

            RelativeLayout item1 = (RelativeLayout) findViewById(R.id.menu_general_notification);
            item1.setOnClickListener(loginListener);
            CheckBox checkbox = (CheckBox) item1.findViewById(R.id.checkbox);
            setCheckBoxState(checkbox, settings.getNotification());

            RelativeLayout item12 = (RelativeLayout) findViewById(R.id.menu_general_notification_sound);
            item12.setOnClickListener(loginListener);

            RelativeLayout item2 = (RelativeLayout) findViewById(R.id.menu_general_preview);
            item2.setOnClickListener(loginListener);

            RelativeLayout item22 = (RelativeLayout) findViewById(R.id.menu_general_notification_except_pc);
            item22.setOnClickListener(loginListener);

            RelativeLayout item23 = (RelativeLayout) findViewById(R.id.menu_general_notification_sound_select_string);
            item23.setOnClickListener(loginListener);


            CheckBox checkbox1 = (CheckBox) item2.findViewById(R.id.checkbox);
            setCheckBoxState(checkbox1, settings.getPreview());

            soundPopup = new CustomPopupDialog(
                    this,
                    -1,
                    getResources().getString(R.string.setting_list_subtitle_title),
                    Integer.valueOf(77));

            soundPopup.addMenuRow(
                    getResources().getString(R.string.setting_list_subtitle_system),
                    R.id.sound_select_system_item,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(222),
                    true);

            soundPopup.addMenuRow(
                    getResources().getString(R.string.setting_list_subtitle_custom),
                    R.id.sound_select_custom_item,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(333),
                    true);

            // sync interval values are in minutes
            syncPopup = new CustomPopupDialog(
                    this,
                    -1,
                    getResources().getString(
                            R.string.setting_list_subtitle_sync_mailbox),
                    Integer.valueOf(settings.getSyncMailBox()));
            // The row values must match the minute values in getSyncMailboxLabel. The popup is
            // created with the stored interval, and the row whose value equals it is the selected
            // one.
            syncPopup.addMenuRow(
                    getSyncMailboxLabel(0),
                    R.id.popup_sync_none,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(0),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(5),
                    R.id.popup_sync_5_mins,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(5),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(15),
                    R.id.popup_sync_15_mins,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(15),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(30),
                    R.id.popup_sync_30_mins,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(30),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(60),
                    R.id.popup_sync_1_hour,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(60),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(180),
                    R.id.popup_sync_3_hours,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(180),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(360),
                    R.id.popup_sync_6_hours,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(360),
                    true);
            syncPopup.addMenuRow(getSyncMailboxLabel(1440),
                    R.id.popup_sync_24_hours,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(1440),
                    true);

            /*
             * 0 = small 1 = usually 2 = largely
             */
            fontSizePopup = new CustomPopupDialog(
                    this,
                    -1,
                    getResources().getString(
                            R.string.setting_list_subtitle_fontsize),
                    Integer.valueOf(settings.getFontSize()));
            // Row values 0 to 2 follow getFontSizeLabel. A stored size outside that range still
            // shows the large label on screen but matches none of these rows.
            fontSizePopup.addMenuRow(getFontSizeLabel(0),
                    R.id.popup_font_size_small,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(0),
                    true);
            fontSizePopup.addMenuRow(getFontSizeLabel(1),
                    R.id.popup_font_size_usually,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(1),
                    true);
            fontSizePopup.addMenuRow(getFontSizeLabel(2),
                    R.id.popup_font_size_largely,
                    R.layout.mail_custom_popup_row_check,
                    Integer.valueOf(2),
                    true);

            RelativeLayout signature = (RelativeLayout) findViewById(R.id.menu_general_signature);
            signature.findViewById(R.id.drop_down_signature_btn).setTag(Integer.valueOf(2));
            signature.findViewById(R.id.drop_down_signature_btn).setOnClickListener(loginListener);

            RelativeLayout syncMailbox = (RelativeLayout) findViewById(R.id.menu_general_sync_mail_box);
            syncMailbox.findViewById(R.id.drop_down_sync_btn).setTag(Integer.valueOf(3));
            syncMailbox.findViewById(R.id.drop_down_sync_btn).setOnClickListener(loginListener);
            // Passing true draws the stored interval and font size without saving them again or
            // restarting sync.
            setSyncMailboxInterval(settings.getSyncMailBox(), true);

            RelativeLayout fontSize = (RelativeLayout) findViewById(R.id.menu_general_font_size);
            fontSize.setOnClickListener(loginListener);
            fontSize.findViewById(R.id.drop_down_fontsie_btn).setTag(Integer.valueOf(4));
            fontSize.findViewById(R.id.drop_down_fontsie_btn).setOnClickListener(loginListener);
            setFontSize(settings.getFontSize(), true);

            findViewById(R.id.menu_general_edit_folder).setOnClickListener(loginListener);

            RelativeLayout editFolder = (RelativeLayout) findViewById(R.id.menu_general_edit_folder);
            editFolder.setOnClickListener(loginListener);

            RelativeLayout item42 = (RelativeLayout) findViewById(R.id.menu_cache_0);
            item42.setOnClickListener(loginListener);

            // Computes the cache usage once when the screen is set up; clearAllCache refreshes it
            // after deleting files.
            updateQuotaInfo();

            LinearLayout prevBtn = (LinearLayout) findViewById(R.id.mail_setting_prev_btn);
            prevBtn.setOnClickListener(loginListener);

        } catch (Exception ex) {
            Log.e("Dubu Mail Settings", "", ex);
        }
    }

    /**
     * The dialog is created on first use and reused afterwards, so its title and text are set only
     * once.
     */
    public void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            SettingsCallback callback = new SettingsCallback(this);
            clearCacheDialog = new CustomAlertDialog(this, callback);
            clearCacheDialog.showTitle(getResources().getString(R.string.setting_list_subtitle_clearcache));
            clearCacheDialog.setContent(getResources().getString(R.string.dialog_clearcache_confirm));
        }
        clearCacheDialog.show();
    }

    /**
     * Empties the app cache directory and every entry under the DubuMessenger folder on external
     * storage except "received". Each failure inside deleteRecursively just stops that subtree,
     * and the quota label is refreshed at the end. Any exception is logged and nothing else is
     * undone.
     */
    public void clearAllCache() {
        try {
            // delete all data in cache directory
            File tempDir = getCacheDir();
            if (tempDir != null && tempDir.isDirectory()) {
                deleteRecursively(tempDir);
            }

            // delete all data in DubuMessenger except received
            File dubuRoot = new File("/mnt/sdcard/DubuMessenger/");
            if (dubuRoot != null && dubuRoot.isDirectory()) {
                File[] children = dubuRoot.listFiles();
                for (File aChildren : children) {
                    if (!aChildren.getName().equals("received")) {
                        deleteRecursively(aChildren);
                    }
                }
            }

            updateQuotaInfo();
        } catch (Exception ex) {
            Log.e("SettingsActivity", "clearAllDataInCache", ex);
        }
    }

    /**
     * Adds the sizes of entries under the DubuMessenger folder, except "received", to the size of
     * the app cache directory. For example, two 1000-byte files there plus a 500-byte cache gives
     * 2500 bytes, which is formatted for display. Any failure, such as a missing folder, shows 0
     * instead.
     */
    public void updateQuotaInfo() {
        TextView tv = (TextView) findViewById(R.id.mail_quota_info);
        try {
            long usedSpace = 0;
            File dubuRoot = new File("/mnt/sdcard/DubuMessenger/");
            File tempDir = getCacheDir();

            for (File aDubuRoot : dubuRoot.listFiles()) {
                if (!aDubuRoot.getName().equals("received")) {
                    usedSpace += aDubuRoot.isFile() ? aDubuRoot.length() : computeFileSize(aDubuRoot);
                }
            }

            long cacheSize = computeFileSize(tempDir);
            usedSpace = usedSpace + cacheSize;
            tv.setText(TextHelper.formatFileSize(usedSpace));
        } catch (Exception ex) {
            long usedSpace = 0;
            tv.setText(TextHelper.formatFileSize(usedSpace));
        }
    }
}
