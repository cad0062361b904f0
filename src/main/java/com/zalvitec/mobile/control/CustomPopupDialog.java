/*
 * Shows a floating popup menu for the mail, settings, address book and messenger screens, and
 * turns taps on its rows into calls on the host activity. A constructor picks a layout, either a
 * titled menu or a contact profile. The caller then adds rows with addMenuRow, addContactRow or
 * addProfileRow and opens the popup with showDialog. Primary rows show at once and the rest stay
 * hidden until the star-marking row swaps them in; closePopup puts the main rows back for the next
 * showing. Chat actions read static fields (currentMessage, popupView, mailAdapter, mailPosition,
 * messengerContext) that the caller must set before a chat option is tapped.
 */
package com.zalvitec.mobile.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;
import com.zalvitec.mobile.control.messenger.AvatarView;
import com.zalvitec.mobile.mail.adapter.MailListAdapter;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CustomPopupDialog extends Dialog implements View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Drawable id shown beside the title; -1 means the icon view is hidden instead.
     */
    private int iconResId = -1;
    /**
     * Title that refreshTitle restores when the popup closes while its alternate rows are showing;
     * setDialogTitle changes only the visible text, not this field.
     */
    private String title = "";
    private Activity activity;
    /**
     * In menu popups, the value a check row's tag must equal for that row to start checked; in the
     * profile constructor, the ContactInfo being shown.
     */
    private Object selectedItem;
    /**
     * Rows visible when the popup opens; secondaryRows holds rows kept hidden until showAltRows
     * swaps the two sets, as the star-marking submenu does.
     */
    private List primaryRows = new ArrayList();
    private List secondaryRows = new ArrayList();
    /**
     * Root of the popup layout, looked up in showDialog; onTouchEvent needs it to decide whether a
     * touch landed outside the popup.
     */
    private View dialogView;
    /**
     * View id of the check row that is currently checked; addMenuRow sets it for the row matching
     * selectedItem, and selectCheckedRow moves it.
     */
    private int checkedId;
    private TabHost tabHost;

    /**
     * Shared by all instances: true from showDialog until closePopup or a dismiss listener clears
     * it, so other code can tell whether a popup is up.
     */
    public static boolean dialogShowing = false;
    /**
     * Static chat context read by renameChat, toggleSound and openChat; popupView must be the list
     * row that opened the popup, and mailPosition that row's index in mailAdapter.
     */
    public static Context messengerContext;
    public static Context appContext;
    public static View popupView;
    public static int mailPosition;
    public static MailListAdapter mailAdapter;
    public static MessageInfo currentMessage;

    // Chat STuff
    private ConversationNameStore chatStore;
    /**
     * Per-conversation name and sound stores, built only by the titled constructor; renameChat and
     * toggleSound create them from appContext when another constructor left them null.
     */
    private SoundPreferences muteStore;


    /**
     * Titled menu popup with an optional icon (pass -1 for none); it also stores the dialog
     * context in the static appContext and opens both chat stores.
     */
    public CustomPopupDialog(Activity paramActivity, int paramInt, String paramString, Object paramObject) {
        super(paramActivity, R.style.CustomDialogTheme);
        activity = paramActivity;
        selectedItem = paramObject;
        setupTitleDialog(paramInt, paramString);

        // Chat Stuff
        appContext = this.getContext();
        chatStore = new ConversationNameStore(appContext);
        muteStore = new SoundPreferences(appContext);
    }

    /**
     * Profile popup for one contact; paramObject must be a ContactInfo, or the cast throws
     * ClassCastException before any layout is set.
     */
    public CustomPopupDialog(Activity paramActivity, Object paramObject) {
        super(paramActivity, R.style.CustomDialogTheme);
        activity = paramActivity;
        selectedItem = paramObject;
        setupProfileDialog((ContactInfo) selectedItem);
    }

    /**
     * Titled menu popup without an icon; it leaves the chat stores unset.
     */
    public CustomPopupDialog(Activity paramActivity, String paramString) {
        super(paramActivity, R.style.CustomDialogTheme);
        activity = paramActivity;
        title = paramString;
        setupTitleDialog(-1, paramString);
    }

    private void setupTitleDialog(int paramInt, String paramString) {
        iconResId = paramInt;
        title = paramString;
        Window localWindow = getWindow();
        // NOT_TOUCH_MODAL lets touches outside the dialog pass to the window behind it, and
        // WATCH_OUTSIDE_TOUCH asks for notice of those outside touches.
        localWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.mail_custom_popup_dialog);
        ((TextView) findViewById(R.id.popup_dialog_title)).setText(paramString);
        if (paramInt == -1)
            ((ImageView) findViewById(R.id.popup_dialog_icon)).setVisibility(View.GONE);
        else
            ((ImageView) findViewById(R.id.popup_dialog_icon)).setImageResource(paramInt);
        // Opaque white window background; an alpha of 255 means full opacity.
        ColorDrawable cor = new ColorDrawable(getContext().getResources().getColor(R.color.White));
        cor.setAlpha(255);
        getWindow().setBackgroundDrawable(cor);
        // Clears dialogShowing however the dialog goes away, including a back press that never
        // reaches closePopup.
        setOnDismissListener(new PopupDismissListener(this));
    }

    /**
     * Fills the profile header from the contact, then looks up the company name in the roster
     * profile provider, using the contact's email as the only selection argument.
     */
    private void setupProfileDialog(ContactInfo paramContactInfo) {
        Window localWindow = getWindow();
        localWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.mail_custom_tab_popup_dialog);
        ((TextView) findViewById(R.id.popup_dialog_title)).setText(activity.getString(R.string.title_popup_profile));
        ((TextView) findViewById(R.id.name)).setText(paramContactInfo.getName());
        ((TextView) findViewById(R.id.email)).setText(paramContactInfo.getEmail());
        ImageView localImageView = (ImageView) findViewById(R.id.avatar_icon);
        MessengerUtils.setAvatar(activity, localImageView, paramContactInfo.getAvatar());
        Cursor localCursor = activity.getContentResolver().query(RosterProvider.rosterProfileUri, null, "", new String[]{paramContactInfo.getEmail()}, null);
        String str2 = "";
        // The company is taken only when exactly one profile row matches; zero or several rows
        // leave it empty, and a null column value is shown as empty text.
        if ((localCursor.getCount() == 1) && (localCursor.moveToFirst())) {
            str2 = localCursor.getString(localCursor.getColumnIndex("company_name"));
        }
        localCursor.close();
        ((TextView) findViewById(R.id.company)).setText(str2 != null ? str2 : "");
        ColorDrawable cor = new ColorDrawable(getContext().getResources().getColor(R.color.White));
        cor.setAlpha(255);
        getWindow().setBackgroundDrawable(cor);
        setOnDismissListener(new ProfileDismissListener(this));
    }

    /**
     * Adds a tab whose tag and label are both paramString and whose content is the existing child
     * view paramInt inside the tab host.
     */
    private void addTab(String paramString, int paramInt) {
        View localObject = createTabIndicator(paramString);
        TabHost.TabSpec localTabSpec = tabHost.newTabSpec(paramString).setIndicator(localObject).setContent(paramInt);
        tabHost.addTab(localTabSpec);
    }

    /**
     * Moves the check mark to paramView's row and returns true, or returns false with no change
     * when the tapped row is already checked, so re-tapping the current choice does nothing. It
     * expects checkedId to name a check row in this dialog. Example: with the small font row
     * checked, tapping the large row unchecks small, checks large, records large's id and returns
     * true.
     */
    private boolean selectCheckedRow(View paramView) {
        boolean i;
        i = false;
        if (paramView.getId() == this.checkedId) {
            return i;
        }
        ((CheckBox) findViewById(this.checkedId).findViewById(R.id.checkbox)).setChecked(false);
        ((CheckBox) findViewById(paramView.getId()).findViewById(R.id.checkbox)).setChecked(true);
        this.checkedId = paramView.getId();
        i = true;
        return i;
    }

    /**
     * Builds a tab label from the tab_widget_bg layout, inflated with the tab host's context,
     * showing paramString as its text.
     */
    private View createTabIndicator(String paramString) {
        View localView = LayoutInflater.from(this.tabHost.getContext()).inflate(R.layout.tab_widget_bg, null);
        ((TextView) localView.findViewById(R.id.tab_text)).setText(paramString);
        return localView;
    }

    /**
     * Chat Stuff
     */
    final void renameChat(String title) {
        // Saves the new name under the current message's chat key, then updates the tapped row's
        // subject text and the adapter's message at mailPosition so the list shows it at once;
        // notifyDataSetChanged makes the adapter redraw. An empty title is stored as it is.
        String mJid = currentMessage.getChatKey();
        if (chatStore == null) {
            chatStore = new ConversationNameStore(appContext);
        }
        chatStore.setConversationName(mJid, title);
        TextView chatName = (TextView) popupView
                .findViewById(R.id.mail_list_subject);
        chatName.setText(title);
        mailAdapter.getMessage(mailPosition).setSubject(title);
        mailAdapter.notifyDataSetChanged();
    }

    /**
     * Puts back the title saved at construction, undoing a setDialogTitle made for a submenu.
     */
    private void refreshTitle() {
        TextView dialogTitle = findViewById(R.id.popup_dialog_title);
        dialogTitle.setText(this.title);
    }

    /**
     * Hides each primary row and shows each secondary row; showMainRows does the reverse. Only
     * visibility changes, so rows keep their order in the layout.
     */
    private void showAltRows() {
        Iterator localIterator1 = this.primaryRows.iterator();
        while (localIterator1.hasNext()) {
            ((View) localIterator1.next()).setVisibility(View.GONE);
        }
        Iterator localIterator2 = this.secondaryRows.iterator();
        while (localIterator2.hasNext())
            ((View) localIterator2.next()).setVisibility(View.VISIBLE);
    }

    private void showMainRows() {
        Iterator localIterator = this.secondaryRows.iterator();
        while (localIterator.hasNext()) {
            ((View) localIterator.next()).setVisibility(View.GONE);
        }
        localIterator = this.primaryRows.iterator();
        while (localIterator.hasNext())
            ((View) localIterator.next()).setVisibility(View.VISIBLE);

    }

    /**
     * Callers must open the popup through this method rather than show(), because it sets
     * dialogShowing and captures dialogView, which onTouchEvent reads on every ACTION_UP.
     */
    public void showDialog() {
        show();
        dialogShowing = true;
        dialogView = findViewById(R.id.mail_custom_popup_dialog);
    }

    /**
     * Adds a contact row from layout paramInt2 and gives its clickable item the id paramInt1. The
     * name is shown, or the email when the name is blank, and the avatar is keyed by email. The
     * main status icon follows getStatus; the mobile and web icons show only when those statuses
     * differ from the ordinal of PresenceMode.offline. paramObject must be a ContactInfo. Any
     * exception is logged and the row is left out of the layout.
     */
    public void addContactRow(int paramInt1, int paramInt2, Object paramObject, boolean paramBoolean) {
        try {
            LayoutInflater localLayoutInflater = activity.getLayoutInflater();
            View localView = localLayoutInflater.inflate(paramInt2, null, false);
            // Re-ids the template's clickable item so that rows inflated from one layout get
            // distinct ids for onClick; the click listener is attached to this renamed view
            // further down.
            localView.findViewById(R.id.mail_list_edit_item).setId(paramInt1);
            localView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            AvatarView avatarView = localView.findViewById(R.id.chat_avatar_layout);
            TextView item_chat_name = localView.findViewById(R.id.item_name_text);
            ImageView statusImg = localView.findViewById(R.id.item_win_status);
            ImageView statusMob = localView.findViewById(R.id.item_mobile_status);
            ImageView statusWeb = localView.findViewById(R.id.item_web_status);
            Button deleteBtn = localView.findViewById(R.id.item_delete_btn);
            TextView statusMsg = localView.findViewById(R.id.item_status_text);
            deleteBtn.setVisibility(View.GONE);
            statusMsg.setVisibility(View.GONE);
            statusWeb.setVisibility(View.GONE);
            ContactInfo contactInfo = (ContactInfo) paramObject;
            if (item_chat_name != null && !StringUtils.isBlank(contactInfo.getName())) {
                item_chat_name.setText(contactInfo.getName());
            } else {
                item_chat_name.setText(contactInfo.getEmail());
            }
            if (avatarView != null) {
                avatarView.setJid(contactInfo.getEmail());
            }
            statusImg.setImageResource(MessengerUtils.getStatusIconResId(contactInfo.getStatus()));
            statusMob.setVisibility(View.GONE);
            statusWeb.setVisibility(View.GONE);
            if (contactInfo.getStatusMobile() != PresenceMode.offline.ordinal())
                statusMob.setVisibility(View.VISIBLE);

            if (contactInfo.getStatusWeb() != PresenceMode.offline.ordinal()) {
                statusWeb.setVisibility(View.VISIBLE);
            }
            localView.findViewById(paramInt1).setOnClickListener(this);
            // Primary rows show right away; secondary rows start hidden until showAltRows shows
            // them.
            if (paramBoolean) {
                primaryRows.add(localView);
            } else {
                secondaryRows.add(localView);
                localView.setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.main)).addView(localView);
        } catch (Exception ex) {
            Log.e("Dubu Custom Popup", ex.getMessage(), ex);
        }
    }

    /**
     * Adds the tabbed profile view from layout paramInt for the id string held in paramObject:
     * personal fields go on the first tab, business fields on the second. Unlike the other add
     * methods it has no try block, so a failed query, cast or gender parse reaches the caller.
     */
    public void addProfileRow(int paramInt, Object paramObject, boolean paramBoolean) {
        View localView = activity.getLayoutInflater().inflate(paramInt, null, false);
        tabHost = (TabHost) localView.findViewById(R.id.tab_host);
        // TabHost.setup() has to run before tabs are added to a host that no TabActivity manages.
        tabHost.setup();
        addTab(activity.getString(R.string.personal_profile_tab), R.id.first_tab);
        addTab(activity.getString(R.string.business_profile_tab), R.id.second_tab);
        // The popup opens on the personal tab.
        tabHost.setCurrentTab(0);

        String credentialsID = (String) paramObject;

        Cursor localCursor = activity.getContentResolver().query(RosterProvider.rosterProfileUri, null, "", new String[]{credentialsID}, null);
        String nick_name = "";
        String full_name = "";
        String phone = "";
        String birthday = "";
        String gender = "";

        String company_name = "";
        String department_name = "";
        String position = "";
        String company_tel = "";
        String company_fax = "";
        String note = "";

        // Fields are read only when exactly one profile row matches; otherwise every field stays
        // empty. Null cursor values become empty text below.
        if ((localCursor.getCount() == 1) && (localCursor.moveToFirst())) {
            nick_name = localCursor.getString(localCursor.getColumnIndex("nick_name"));
            full_name = localCursor.getString(localCursor.getColumnIndex("full_name"));
            phone = localCursor.getString(localCursor.getColumnIndex("phone"));
            birthday = localCursor.getString(localCursor.getColumnIndex("birthday"));
            gender = localCursor.getString(localCursor.getColumnIndex("gender"));

            company_name = localCursor.getString(localCursor.getColumnIndex("company_name"));
            department_name = localCursor.getString(localCursor.getColumnIndex("department_name"));
            position = localCursor.getString(localCursor.getColumnIndex("position"));
            company_tel = localCursor.getString(localCursor.getColumnIndex("company_tel"));
            company_fax = localCursor.getString(localCursor.getColumnIndex("company_fax"));
            note = localCursor.getString(localCursor.getColumnIndex("note"));

        }
        localCursor.close();

        ((TextView) localView.findViewById(R.id.nickname_right)).setText(nick_name != null ? nick_name : "");
        ((TextView) localView.findViewById(R.id.name_right)).setText(full_name != null ? full_name : "");
        ((TextView) localView.findViewById(R.id.phone_right)).setText(phone != null ? phone : "");
        ((TextView) localView.findViewById(R.id.birthday_right)).setText(birthday != null ? birthday : "");

        ((TextView) localView.findViewById(R.id.company_name)).setText(company_name != null ? company_name : "");
        ((TextView) localView.findViewById(R.id.department_name)).setText(department_name != null ? department_name : "");
        ((TextView) localView.findViewById(R.id.position)).setText(position != null ? position : "");
        ((TextView) localView.findViewById(R.id.company_tel)).setText(company_tel != null ? company_tel : "");
        ((TextView) localView.findViewById(R.id.company_fax)).setText(company_fax != null ? company_fax : "");
        ((TextView) localView.findViewById(R.id.note)).setText(note != null ? note : "");

        // gender must be blank or numeric: blank or 2 shows nothing, 0 shows the female label, and
        // any other number shows the male label. A non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        if (StringUtils.isBlank(gender) || (Integer.valueOf(gender) == 2))
            ((TextView) localView.findViewById(R.id.gender_right)).setText("");
        else if (Integer.valueOf(gender) == 0)
            ((TextView) localView.findViewById(R.id.gender_right)).setText(activity.getString(R.string.female));
        else
            ((TextView) localView.findViewById(R.id.gender_right)).setText(activity.getString(R.string.male));

        if (paramBoolean) {
            primaryRows.add(localView);
        } else {
            secondaryRows.add(localView);
            localView.setVisibility(View.GONE);
        }
        ((LinearLayout) findViewById(R.id.main)).addView(localView);

    }

    /**
     * Changes only the shown title; the title field is kept so that refreshTitle can restore it.
     */
    public void setDialogTitle(String paramString) {
        ((TextView) findViewById(R.id.popup_dialog_title)).setText(paramString);
    }

    /**
     * Adds a menu row from layout paramInt2 titled paramString, and gives its template item
     * (popup_menu_default_id) the id paramInt1 that onClick dispatches on. Check rows take
     * paramObject as their tag and start checked when it equals selectedItem. Star rows pick an
     * icon by id and take paramObject as the star value. Other layouts get no tag. Errors are
     * logged and the row is dropped.
     */
    public void addMenuRow(String paramString, int paramInt1, int paramInt2, Object paramObject, boolean paramBoolean) {
        try {
            View localView = activity.getLayoutInflater().inflate(paramInt2, null, false);
            localView.findViewById(R.id.popup_menu_default_id).setId(paramInt1);
            if (localView.findViewById(R.id.popup_menu_title) != null) {
                ((TextView) localView.findViewById(R.id.popup_menu_title)).setText(paramString);
            }
            localView.findViewById(paramInt1).setOnClickListener(this);
            if (paramInt2 == R.layout.mail_custom_popup_row_check) {
                if (paramObject != null) {
                    localView.findViewById(paramInt1).setTag(paramObject);
                    // This is the only place checkedId is first set, so selectCheckedRow depends
                    // on one check row matching selectedItem. If several match, each is drawn
                    // checked but only the last one added is recorded.
                    if (paramObject.equals(this.selectedItem)) {
                        this.checkedId = paramInt1;
                        ((CheckBox) localView.findViewById(R.id.checkbox)).setChecked(true);
                    }
                }
            } else {
                if (paramInt2 == R.layout.mail_custom_popup_row_star) {
                    // Uses star1 for popup_star_1, star2 for popup_star_2, and star0 for any other
                    // id.
                    int i = R.drawable.star0;
                    if (paramInt1 == R.id.popup_star_1)
                        i = R.drawable.star1;
                    else if (paramInt1 == R.id.popup_star_2)
                        i = R.drawable.star2;
                    ((ImageView) localView.findViewById(R.id.popup_menu_icon)).setImageResource(i);
                    if (paramObject != null) {
                        // onClick later parses this tag's toString as an int for setStar, so it
                        // must read as a whole number.
                        localView.findViewById(paramInt1).setTag(paramObject);
                    }
                }
            }
            if (paramBoolean) {
                primaryRows.add(localView);
            } else {
                secondaryRows.add(localView);
                localView.setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.main)).addView(localView);
        } catch (Exception ex) {
            Log.e("Dubu Custom Popup", ex.getMessage(), ex);
        }
    }

    /**
     * Dismisses the popup, then, if the alternate rows were showing, restores the original title
     * and the main rows so the next showDialog opens on the main menu. Checking the first
     * secondary row is enough because showAltRows and showMainRows switch them all together.
     */
    public void closePopup() {
        dismiss();
        if ((this.secondaryRows != null) && (this.secondaryRows.size() > 0)
                && (((View) this.secondaryRows.get(0)).getVisibility() == View.VISIBLE)) {
            refreshTitle();
            showMainRows();
        }
        dialogShowing = false;
    }

    /**
     * Opens the messenger for the current message: group chats by room (the chat key) plus message
     * id, one-to-one chats by message id alone. It needs the static messengerContext to be set.
     */
    public void openChat() {
        if (currentMessage.isGroupChat()) {
            MessengerManagerActivity.startWithRoom(messengerContext,
                    currentMessage.getChatKey(), currentMessage.getMesId());
        } else {
            MessengerManagerActivity.startWithJid(messengerContext,
                    currentMessage.getMesId());
        }
    }

    /**
     * Asks for confirmation first; deleteChatHistory runs only through the confirm callback,
     * DeleteChatAction.
     */
    public void confirmDeleteChat() {
        ConfirmCallback confirmDeleteListener = new DeleteChatAction(this);

        CustomAlertDialog customDialog = new CustomAlertDialog(activity, confirmDeleteListener);
        customDialog.showTitle(activity.getResources().getString(R.string.tab_exit));
        customDialog.setContent(activity.getResources().getString(R.string.dialog_delete_content));
        customDialog.show();
    }

    /**
     * Removes stored chat messages for the current conversation, limited to the user held in the
     * data store's currentActivity2. For a group chat the host must be a MailManagerActivity,
     * which is notified first, and the group row keyed by room_id is dropped too. A one-to-one
     * chat matches by jid and skips rows that have a group_chat value.
     */
    public void deleteChatHistory() {
        String last_user = DubuMessengerApplication
                .getDataStore(this.getContext()).currentActivity2;
        if (currentMessage.isGroupChat()) {
            ((MailManagerActivity) activity).notifyChatChanged();
            activity.getContentResolver().delete(
                    RosterProvider.groupsChatUri, "room_id=?",
                    new String[]{currentMessage.getChatKey()});
            activity.getContentResolver().delete(
                    ChatProvider.chatsUri,
                    "group_chat=? and user=?",
                    new String[]{currentMessage.getChatKey(), last_user});
        } else {
            activity.getContentResolver()
                    .delete(ChatProvider.chatsUri,
                            "jid=? and user=? and group_chat is NULL",
                            new String[]{currentMessage.getMesId(),
                                    last_user});
        }
    }

    /**
     * Prompts for a new conversation name. Ok passes the typed text to renameChat through
     * RenameChatListener, and Cancel adds no action.
     */
    public void showRenameDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Change Conversation Name");
        final EditText input = new EditText(activity);
        alert.setView(input);

        alert.setPositiveButton("Ok", new RenameChatListener(this, input));
        alert.setNegativeButton("Cancel", new CancelClickListener(this));
        alert.show();
    }

    public void toggleSound() {
        String conversationId = currentMessage.getMesId();
        if (muteStore == null) {
            muteStore = new SoundPreferences(appContext);
        }
        // checked is the new sound state, the opposite of the value muteStore holds now. For
        // example, if sound is enabled, checked becomes false and the conversation gets muted.
        boolean checked = (muteStore.isSoundEnabled(conversationId)) ? false
                : true;
        boolean findUnread = false;
        if (DubuMessengerApplication.messageAlert == 1) {
            findUnread = true;
        }
        // popupView must be the list row that opened this popup, because the status_sound icon
        // lives there.
        ImageView statusSound = (ImageView) popupView
                .findViewById(R.id.status_sound);
        // The icon depends on messageAlert. With 1, enabling hides the icon and muting shows
        // sound_off. With 0, enabling shows sound_on and muting hides it. Any other value leaves
        // the icon alone, but the preference is still saved below.
        if (findUnread) {
            if (checked) {
                statusSound.setVisibility(View.GONE);
            } else {
                statusSound.setVisibility(View.VISIBLE);
                statusSound.setImageResource(R.drawable.sound_off);
            }
        } else if (DubuMessengerApplication.messageAlert == 0) {
            if (checked) {
                statusSound.setVisibility(View.VISIBLE);
                statusSound.setImageResource(R.drawable.sound_on);
            } else {
                statusSound.setVisibility(View.GONE);
            }
        }

        // Saved whatever messageAlert is, so the setting changes even when the icon is left as it
        // was.
        muteStore.setSoundEnabled(conversationId, checked);

    }

    /**
     * Routes a tap. Signature rows are recognized by their tag type before any id is checked. The
     * star-marking row keeps the popup open; every other id closes the popup first and then acts.
     * Mail actions go to the list controller of a MailManagerActivity or the search controller of
     * a MailSearchActivity, and do nothing on other hosts. Settings, address book and messenger
     * ids cast the host to that activity type, so those rows belong only on such a host.
     */
    @Override
    public void onClick(View paramView) {
        if ((paramView.getTag() != null)
                && ((paramView.getTag() instanceof SignatureResultInfo))) {
            // The popup closes before the check mark moves; setSignature runs only when a
            // different signature was picked.
            closePopup();
            if (selectCheckedRow(paramView))
                ((SettingsActivity) activity)
                        .setSignature((SignatureResultInfo) paramView.getTag(),
                                false);
        } else {
            int h = paramView.getId();
            if (h == R.id.popup_mark_star) {
                setDialogTitle(activity.getString(R.string.common_button_mark_star));
                // Stays open: the hidden star rows replace the menu until closePopup restores it.
                showAltRows();
            } else {
                closePopup();
                switch (h) {
                    default:
                        break;
                    case R.id.popup_delete:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .deleteSelected();
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .deleteSelected();
                        break;
                    case R.id.popup_move_to:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .moveSelected();
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .moveSelected();
                        break;
                    case R.id.popup_mark_read_unread:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .toggleReadSelected();
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .toggleReadSelected();
                        break;
                    case R.id.popup_spam:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .markSpamSelected();
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .markSpamSelected();
                        break;
                    case R.id.popup_forward:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .forwardSelected();
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .forwardSelected();
                        break;
                    case R.id.popup_star_0:
                    case R.id.popup_star_1:
                    case R.id.popup_star_2:
                        if ((activity instanceof MailManagerActivity))
                            ((MailManagerActivity) activity).getListController()
                                    .setStar(Integer.parseInt(paramView.getTag().toString()));
                        else if ((activity instanceof MailSearchActivity))
                            ((MailSearchActivity) activity).getSearchController()
                                    .setStar(Integer.parseInt(paramView.getTag().toString()));
                        break;
                    case R.id.popup_font_size_small:
                    case R.id.popup_font_size_usually:
                    case R.id.popup_font_size_largely:
                        // Font, sync and sort rows must carry an Integer tag, passed in as
                        // addMenuRow's paramObject; the value is applied only when the choice
                        // changed.
                        if (selectCheckedRow(paramView)) {
                            int k = ((Integer) paramView.getTag()).intValue();
                            ((SettingsActivity) activity).setFontSize(k, false);
                        }
                        break;
                    case R.id.popup_sync_none:
                    case R.id.popup_sync_5_mins:
                    case R.id.popup_sync_15_mins:
                    case R.id.popup_sync_30_mins:
                    case R.id.popup_sync_1_hour:
                    case R.id.popup_sync_3_hours:
                    case R.id.popup_sync_6_hours:
                    case R.id.popup_sync_24_hours:
                        if (selectCheckedRow(paramView)) {
                            int m = ((Integer) paramView.getTag()).intValue();
                            ((SettingsActivity) activity).setSyncMailboxInterval(m,
                                    false);
                        }
                        break;
                    case R.id.popup_align_date:
                    case R.id.popup_align_from:
                    case R.id.popup_align_subject:
                    case R.id.popup_align_unread:
                    case R.id.popup_align_star:
                    case R.id.popup_align_personal:
                    case R.id.popup_align_attached:
                        if (selectCheckedRow(paramView)) {
                            int n = ((Integer) paramView.getTag()).intValue();
                            // Sort rows apply to the search screen or the mail list; any other
                            // host ignores the choice.
                            if ((activity instanceof MailSearchActivity))
                                ((MailSearchActivity) activity).setSortMode(n);
                            else if ((activity instanceof MailManagerActivity))
                                ((MailManagerActivity) activity).setSortMode(n);
                        }
                        break;
                    case R.id.share_file_via_group:
                        ((AddressBookActivity) activity).shareToChat();
                        break;
                    case R.id.share_file_via_chat:
                        ((AddressBookActivity) activity).prepareShareFiles();
                        break;
                    // Conversation options open, rename, delete, or toggle sound for the static
                    // currentMessage.
                    case R.id.option_1:
                        openChat();
                        break;
                    case R.id.option_2:
                        showRenameDialog();
                        break;
                    case R.id.option_3:
                        confirmDeleteChat();
                        break;
                    case R.id.option_4:
                        toggleSound();
                        break;
                    // The tapped view itself is passed so the messenger screen can tell from its
                    // id which add option was chosen.
                    case R.id.add_option_1:
                    case R.id.add_option_2:
                    case R.id.add_option_3:
                    case R.id.add_option_4:
                    case R.id.add_option_5:
                        ((MessengerManagerActivity) activity).onCLickAddOption(paramView);
                        break;
                    case R.id.dialog_chat_long_click_copy:
                        ((MessengerManagerActivity) activity).copyMessage();
                        break;
                    case R.id.dialog_chat_long_click_share:
                        ((MessengerManagerActivity) activity).shareMessage();
                        break;
                    case R.id.dialog_chat_long_click_forward:
                        ((MessengerManagerActivity) activity).openAddressBook();
                        break;
                    case R.id.dialog_chat_long_click_delete:
                        ((MessengerManagerActivity) activity).deleteChatMessage();
                        break;
                    case R.id.sound_select_system_item:
                        ((SettingsActivity) activity).openRingtonePicker();
                        break;
                    case R.id.sound_select_custom_item:
                        ((SettingsActivity) activity).openMusicPicker();
                        break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTabChanged(String paramString) {
        if (paramString.equals("TAB1")) {
        }
    }

    /**
     * When a finger lifts outside dialogView's hit rectangle, the popup closes and the event is
     * consumed; all other events get the default handling. Example: if the hit rect is (20,
     * 40)-(300, 400), an ACTION_UP at (10, 500) falls outside, so closePopup runs and true is
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool;
        bool = true;
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            Rect localRect = new Rect();
            this.dialogView.getHitRect(localRect);
            if (!localRect.contains((int) paramMotionEvent.getX(), (int) paramMotionEvent.getY())) {
                closePopup();
                return bool;
            }
        }
        bool = super.onTouchEvent(paramMotionEvent);
        return bool;
    }

}
