/*
 * Shows one conversation, either a single contact chat or a group room, as a paged message list
 * read from the chat content provider, with a composer, emoticon popup, attachment menus and
 * per-message file-transfer progress. onCreate restarts two static background loaders and reads
 * the launch intent in initFromIntent, where the presence of a room jid sets chatMode to 1 (group)
 * or 0 (single). It then shows either a splash with a RefreshTask or the chat layout and
 * startLoadingThreads. initViews wires the list, receivers, content observer and service bindings.
 * loadMessages prepends older rows twenty at a time, and loadLastChatInfo collects rows newer than
 * the last stored one, which refreshChatInfo appends on the UI thread. Most methods share
 * currentJid, roomJid, chatMode and messageAdapter.messages, and those fields must be set before
 * any query runs.
 */
package com.zalvitec.mobile.messenger;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailBoxListController;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.chatlist.MessageListAdapter;
import com.zalvitec.mobile.chatlist.ProgressImageHolder;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.messenger.ChatPrivateInfo;
import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.control.DubuEditText;
import com.zalvitec.mobile.control.EmoticonPanel;
import com.zalvitec.mobile.control.messenger.transfer.TransferItem;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.database.DateHelper;
import com.zalvitec.mobile.chatui.MessengerChatListener;
import com.zalvitec.mobile.messenger.util.MediaScanClient;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.data.SoundPreferences;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.GenericService;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.photo.ViewPhotoActivity;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.utils.ImageUtils;
import com.zalvitec.mobile.utils.KeyboardUtils;
import com.zalvitec.mobile.utils.MimeTypeUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.ToastUtils;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;
import com.zalvitec.mobile.view.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class MessengerManagerActivity extends BaseActivity {
	public static final String EXTRA_USERNAME = MessengerManagerActivity.class.getName() + ".username";
	public static final String EXTRA_MESSAGE = MessengerManagerActivity.class.getName() + ".message";
	/**
	 * Static, so it holds for whichever instance last ran onResume or onPause and can be read
	 * without an instance: true between onResume and onPause.
	 */
	public static boolean isResumed;
	/**
	 * Roster observer owned by this activity; onDestroy unregisters it together with chatObserver.
	 */
	private ContentObserver rosterObserver = new RosterChangeObserver(this);

	/**
	 * In single mode this holds the contact jid. In group mode it can hold a comma-separated
	 * member list, as onNewIntent builds it and onStart splits it. initFromIntent overwrites the
	 * initial value from the intent.
	 */
	String currentJid = "user@chat.example";
	/**
	 * serviceIntent carries only an action and is bound with chatConnection; xmppIntent also
	 * carries the conversation as data and is bound with xmppConnection (see bindServices).
	 */
	private Intent serviceIntent;
	private ServiceConnection chatConnection;
	private Intent xmppIntent;
	private ServiceConnection xmppConnection;
	/**
	 * Channel for every outgoing action here: text, files, transfer answers, room
	 * join/leave/invite and read marks. Cleared in onDestroy.
	 */
	ChatSessionManager messageSender;
	XmppRosterAdapter sendActionHelper;
	/**
	 * Static so that a newly created instance can cancel the loader started by an earlier one in
	 * onCreate, leaving at most one of each loader tracked at a time.
	 */
	private static UpdateLastChatTask asyncLoader;
	private static UpdateUnreadTask secondaryLoader;
	private ContentObserver chatObserver = new MessageChangeObserver(this);
	private EmoticonPanel emoticonController;
	private EmoticonPanel emoticonLandscapeController;
	private LinearLayout tabContainer;
	/**
	 * Posts ActivityResumeRunnable after loadDelayMs at the end of loadLastChatInfo.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Lazy-init flag: showEmoticonPopup builds the popup views once and reuses them afterwards.
	 */
	private boolean emoticonPopupReady;
	/**
	 * Zero means not yet measured; showEmoticonPopup then falls back to the stored preference
	 * value.
	 */
	int portraitKeyboardHeight = 0;
	SharedPreferences preferences = null;
	SharedPreferences.Editor preferencesEditor = null;
	/**
	 * Read from the "first_create_room" extra. onStart seeds joinedMemberList from currentJid only
	 * when it is false.
	 */
	private boolean firstCreateRoom;

	boolean isLandscape = false;
	boolean autoScroll = true;
	/**
	 * Set by setInputMode; zero maps AppState.state to 1 and any other count maps it to 2.
	 */
	private int pendingCount = 0;
	Thread loaderThread = null;

	/**
	 * Opens a single chat: only the jid extra is set, so initFromIntent finds no room and sets
	 * chatMode 0.
	 */
	public static void startWithJid(Context from, String jid) {
		Intent i = new Intent(from, MessengerManagerActivity.class);
		i.putExtra("jid", jid);
		from.startActivity(i);
	}

	/**
	 * Reuses the caller's intent so its EXTRA_STREAM survives, which initFromIntent turns into
	 * sharedFilePath. The "share_file" action later makes onBackPressed open the mail manager
	 * before finishing. CLEAR_TOP brings an existing instance of this activity to the front
	 * instead of stacking another.
	 */
	public static void startShareFile(Context from, Intent i, String jid,
			String roomJid) {
		i.putExtra("share_file", true);
		i.putExtra("jid", jid);
		i.putExtra("room", roomJid);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("first_create_room", true);
		i.setAction("share_file");
		i.setClass(from, MessengerManagerActivity.class);
		from.startActivity(i);
	}

	/**
	 * The roomJid argument goes into the "jid" extra and jid into the "room" extra, so
	 * initFromIntent reads them as currentJid and roomJid respectively.
	 */
	public static void startWithSharedRoom(Context from, Intent i,
			String roomJid, String jid) {
		i.putExtra("jid", roomJid);
		i.putExtra("room", jid);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("first_create_room", true);
		i.setClass(from, MessengerManagerActivity.class);
		from.startActivity(i);
	}

	/**
	 * A room extra makes this a group chat; a room name without '@' gets the conference suffix
	 * appended in initFromIntent.
	 */
	public static void startWithRoom(Context from, String roomJid, String jid) {
		Intent i = new Intent(from, MessengerManagerActivity.class);
		i.putExtra("jid", jid);
		i.putExtra("room", roomJid);
		from.startActivity(i);
	}

	/**
	 * Html.toHtml writes UnderlineSpan as u tags, so sendComposedMessage strips these spans first.
	 * Any failure, such as text that is not Spannable, is swallowed and leaves the text as it was.
	 */
	private void removeUnderlines(TextView p_textView) {
		try {
			Spannable spannable = (Spannable) p_textView.getText();
			UnderlineSpan[] underlines = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
			for (UnderlineSpan span : underlines) {
				spannable.removeSpan(span);
			}
			p_textView.setText(spannable);
		} catch (Exception ex) {
		}
	}

	/**
	 * Rebuilds the tab bar from scratch each call. The static fields of MessengerChatListener are
	 * set first, because that listener serves the tab clicks.
	 */
	private void showTabs(String key, int[] tabId, String tabNames[], String jid) {
		try {
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.activity_messenger_manager);
			if (contentLayout != null) {
				// replace an existing tab menu, keeping its visibility
				int visible = View.GONE;
				// Takes the old bar's visibility before removing it, so a rebuild keeps it shown
				// or hidden; with no previous bar the new one starts hidden.
				if (findViewById(R.id.tab_container) != null) {
					visible = (findViewById(R.id.tab_container)).getVisibility();
					contentLayout.removeView(findViewById(R.id.tab_container));
				}
				MessengerChatListener.tabNames = tabNames;
				MessengerChatListener.tabIds = tabId;
				MessengerChatListener.jid = jid;
				MessengerChatListener.activity = MessengerManagerActivity.this;
				AutoBreakTabLayout tabLayout = new AutoBreakTabLayout(this, tabNames, tabId, jid, R.id.tab_container, R.dimen.detail_large_size, 0, R.drawable.file_tab_bg_selector, R.color.tab_separator_menu_slide, key);
				tabLayout.setOnClickListener(chatListener);
				tabLayout.setTextColor(R.drawable.tab_text_selector);
				tabLayout.relayout(42);
				if(visible == View.GONE){
					tabLayout.setVisibility(View.GONE);
				}
				// Index 1 places the bar directly under the first child of the root layout.
				contentLayout.addView(tabLayout, 1);
				this.tabContainer = tabLayout;
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Null or blank for a single chat; initFromIntent and onNewIntent derive chatMode from it.
	 */
	String roomJid = null;
	/**
	 * Unbounded static queues shared by all instances; queueUiRefresh and queueRefreshSignal each
	 * put the Integer 1 as a signal token.
	 */
	static BlockingQueue uiRefreshQueue = new LinkedBlockingQueue();
	static BlockingQueue updateQueue = new LinkedBlockingQueue();
	private ChatRefreshReceiver imageStatusReceiver;
	private MessageStatusReceiver sendStatusReceiver;

	private CustomAlertDialog deleteMenu;

	private MessengerChatListener chatListener;

	private SendStatusReceiver transferCompletedReceiver;

	private GroupProgressReceiver groupFileReceiver;

	private ProgressBroadcastReceiver fileTransferReceiver;

	private GroupMembershipReceiver joinLeaveReceiver;

	private MessageInfo lastMessage;

	/**
	 * Delay in milliseconds before the read-status refresh posted from loadLastChatInfo runs.
	 */
	private static int loadDelayMs = 200;
	private CustomAlertDialog chatMenu;
	/**
	 * Records which action chatMenu was opened for: the menu id passed to showSendReceiveDialog,
	 * or R.id.tab_exit from showExitDialog.
	 */
	int chatMenuSelection;
	private String chatAction;
	/**
	 * Routes deleteMenu's buttons in onDialogConfirm and onDialogCancel: resend/delete or
	 * accept/reject.
	 */
	private int pendingAction;
	/**
	 * Message targeted by the resend, accept/reject, send/receive dialogs and deleteMessage.
	 */
	private MessageInfo selectedMessage;

	AnimationDrawable loadingAnimation;
	boolean isShareFile;
	String sharedFilePath;
	private MediaScanClient scanClient;
	private MediaScannerConnection mediaScanner;
	private LinearLayout loadingView;
	PullToRefreshListView messageList;
	MessageListAdapter messageAdapter;

	/**
	 * Subtracted from the stored keyboard height to size the emoticon panel in showEmoticonPopup.
	 */
	int keyboardOffset;
	/**
	 * Set once by initViews; loadMessages only moves the selection after it is true.
	 */
	boolean listInitialized;

	// user popup menu
	protected CustomPopupDialog addMenu;

	// long click popup menu
	protected CustomPopupDialog longClickMenu;

	int landscapeKeyboardHeight;
	protected RosterDao contactService;
	private SoundPreferences soundSettings;
	boolean wasPaused;
	PopupWindow emoticonPopup;
	View emoticonView;
	ScrollView emoticonScroll;
	/**
	 * 0 means single chat keyed by currentJid, 1 means group chat keyed by roomJid; every query
	 * picks its where clause from it.
	 */
	int chatMode = 0;
	SlidingMenu slidingMenu;
	MailBoxListController drawerHelper;
	FolderService mailService;
	/**
	 * Projection used by loadContactStatus against the roster provider.
	 */
	private static final String[] STATUS_COLUMNS = { "status_mode", "status_message" };

	/**
	 * When true, loadLastChatInfo creates a "waiting" entry for each other member of an image row
	 * that has no stored progress yet.
	 */
	boolean isGroupMembersPending;
	/**
	 * File the camera writes to; onActivityResult falls back to it for request 3 when the result
	 * carries no data.
	 */
	private Uri captureUri;
	protected boolean captureRequested;

	/**
	 * The add menu's row ids add_option_1 to add_option_5 are dispatched by onCLickAddOption. The
	 * long-click menu's copy, share, forward and delete rows act on lastMessage.
	 */
	protected void initPopupMenus() {
		String addMenuTitle = getString(R.string.common_button_send);
		addMenu = new CustomPopupDialog(this, -1, addMenuTitle, null);

		addMenu.addMenuRow(
				getString(R.string.send_single_photo), R.id.add_option_1,
				R.layout.mail_custom_popup_row, null, true);
		addMenu.addMenuRow(
				getString(R.string.send_multiple_photo), R.id.add_option_2,
				R.layout.mail_custom_popup_row, null, true);

		addMenu.addMenuRow(
				getString(R.string.send_single_video), R.id.add_option_3,
				R.layout.mail_custom_popup_row, null, true);
		addMenu.addMenuRow(
				getString(R.string.send_my_files), R.id.add_option_4,
				R.layout.mail_custom_popup_row, null, true);

		addMenu.addMenuRow(
				getString(R.string.send_camera_shoot), R.id.add_option_5,
				R.layout.mail_custom_popup_row, null, true);

		// Initialize context menu
		String menuTitle = getString(R.string.dialog_chat_long_click_title);
		longClickMenu = new CustomPopupDialog(this,
				-1, menuTitle, null);
		longClickMenu
				.addMenuRow(
						getString(R.string.dialog_chat_long_click_copy),
						R.id.dialog_chat_long_click_copy,
						R.layout.mail_custom_popup_row, null, true);
		longClickMenu.addMenuRow(
				getString(R.string.dialog_chat_long_click_share),
				R.id.dialog_chat_long_click_share,
				R.layout.mail_custom_popup_row, null, true);
		longClickMenu.addMenuRow(
				getString(R.string.dialog_chat_long_click_forward),
				R.id.dialog_chat_long_click_forward,
				R.layout.mail_custom_popup_row, null, true);
		longClickMenu.addMenuRow(
				getString(R.string.common_button_delete),
				R.id.dialog_chat_long_click_delete,
				R.layout.mail_custom_popup_row, null, true);
	}

	public void showAddMenu() {
		addMenu.showDialog();
	}

	public void showParticipants() {

		// The active user is passed to every contact lookup so that lookups are scoped to the
		// signed-in account.
		String username = DubuMessengerApplication.getDataStore(this).activeUser;

		// Group mode lists every room member; single mode shows the contact's profile instead.
		if (chatMode == 1) {
			CustomPopupDialog customPopup = new CustomPopupDialog(this,
					-1,
					getString(R.string.view_participients), null);
			String groupMembers = "";
			// The room jid is passed only as a selection argument with no selection string, so the
			// roster provider itself has to map it to the room row.
			Cursor cursor = getContentResolver().query(
					RosterProvider.groupsChatUri, null, null,
					new String[] { roomJid }, null);

			if (cursor.moveToFirst()) {
				groupMembers = cursor.getString(cursor
						.getColumnIndex("chat_members"));
			}
			cursor.close();
			// chat_members is a comma-separated list; for example "a,b" gives two rows, looked up
			// one by one by jid.
			String[] members = groupMembers.split(",");
			if (members != null && members.length > 0) {
				for (int i = 0; i < members.length; i++) {

					ContactInfo contact = contactService.findContact(
							username, members[i]);

					customPopup.addContactRow(i,
							R.layout.mail_list_edit_item, contact, true);
				}
			}
			customPopup.showDialog();
		} else {
			ContactInfo contact = contactService.findContact(username,
					currentJid);
			CustomPopupDialog customPopup = new CustomPopupDialog(this, contact);
			customPopup
					.addProfileRow(R.layout.popup_dialog_tab, currentJid, true);
			customPopup.showDialog();
		}
	}

	/**
	 * Copies the plain message text, not the HTML form, of the long-pressed message. Android
	 * versions below Honeycomb use the older text clipboard API; newer versions use a ClipData.
	 * Does nothing when no message was long-pressed.
	 */
	@SuppressLint({"NewApi", "ServiceCast"})
	public void copyMessage() {
		if (lastMessage != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(lastMessage.getMessage());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("text", lastMessage.getMessage());
				clipboard.setPrimaryClip(clip);
			}
		}
	}

	/**
	 * Shares the plain text through a system chooser; any failure to start it is logged and
	 * otherwise ignored.
	 */
	public void shareMessage() {
		try {
			if (lastMessage != null) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, lastMessage.getMessage());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share message to.."));
			}
		} catch (Exception ex) {
			Log.e("Acme Mail List", "", ex);
		}
	}

	public void openAddressBook() {
		// Only the forward menu item opens it; the result (request 2) forwards lastMessage.
		AddressBookActivity.startForward(this);
	}

	/**
	 * Deletes the long-pressed message from the provider and, only if a row was removed, from the
	 * list. chatObserver is unregistered around the delete, so this activity's own change does not
	 * reach MessageChangeObserver. It is then re-registered with the same URI and descendant flag
	 * that initViews uses.
	 */
	public void deleteChatMessage() {
		try {
			if (lastMessage != null) {
				getContentResolver().unregisterContentObserver(chatObserver);

				lastMessage.getId();

				// Row URI is CONTENT_URI plus the message id as the last path segment, for example
				// id 57 appends "/57".
				Uri deleteUri = ChatProvider.CONTENT_URI
						.buildUpon()
						.appendPath(String.valueOf(lastMessage.getId()))
						.build();
				int affected = getContentResolver().delete(deleteUri, null,
						null);
				if (affected > 0) {

					MessageInfo messageForRemoval = messageAdapter
							.findMessageById(lastMessage.getId());
					messageAdapter.messages.remove(messageForRemoval);
					messageAdapter.notifyDataSetChanged();
				}
				getContentResolver().registerContentObserver(
						ChatProvider.CONTENT_URI, true, chatObserver);
			}
		} catch (Exception ex) {
			Log.e("Acme Mail List", "", ex);
		}
	}

	/**
	 * Hides all three presence icons first, then shows them only for a single chat: the main
	 * status icon always, and the mobile and web icons only when that presence is not offline.
	 */
	public void updateStatusIcons() {
		ImageView status = (ImageView) findViewById(R.id.mess_manager_win_status_image);
		ImageView statusMobile = (ImageView) findViewById(R.id.mess_manager_mobile_status_image);
		ImageView statusWeb = (ImageView) findViewById(R.id.mess_manager_web_status_image);
		if (status != null && statusMobile != null && statusWeb != null) {
			statusWeb.setVisibility(View.GONE);
			status.setVisibility(View.GONE);
			statusMobile.setVisibility(View.GONE);

			if (chatMode != 1) {
				status.setVisibility(View.VISIBLE);
				String username = DubuMessengerApplication.getDataStore(this).activeUser;
				ContactInfo contact = contactService.findContact(username,
						currentJid);
				if (contact != null) {
					status.setImageResource(MessengerUtils
							.getStatusIconResId(contact.getStatus()));
					// Presence values are compared by ordinal, so the stored ints must follow the
					// PresenceMode declaration order.
					if (contact.getStatusMobile() != PresenceMode.offline
							.ordinal()) {
						statusMobile.setVisibility(View.VISIBLE);
					}
					if (contact.getStatusWeb() != PresenceMode.offline.ordinal()) {
						statusWeb.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * The sound setting is kept per conversation jid, so switching chats needs this refresh.
	 */
	public void refreshSoundIcon() {
		ImageView soundImage = (ImageView) findViewById(R.id.mess_manager_win_status_reminder);
		if (soundSettings.isSoundEnabled(currentJid)) {
			soundImage.setImageResource(R.drawable.sound_on);
		} else {
			soundImage.setImageResource(R.drawable.sound_off);
		}
	}

	/**
	 * deleteMenu is shared by two dialogs. pendingAction, set when the dialog was shown, picks
	 * resend for the request/delete dialog or accept for the accept/reject dialog.
	 */
	public void onDialogConfirm() {
		switch (pendingAction) {
		case R.id.dialog_request_or_delete:
			resendFile();

			break;
		case R.id.dialog_accept_or_reject:
			acceptFile();
			break;
		}
	}

	/**
	 * Cancel is the second choice of the same dialogs: it deletes the failed message or rejects
	 * the incoming file.
	 */
	public void onDialogCancel() {
		switch (pendingAction) {
		case R.id.dialog_request_or_delete:
			removeSelectedMessage();
			break;
		case R.id.dialog_accept_or_reject:
			rejectFile();
			break;
		}
	}

	/**
	 * Answers the transfer with code 1 here (reject uses 2). The receive buttons are hidden and
	 * progress is set to 0, so the row switches to a progress display.
	 */
	public void acceptFile() {
		if (selectedMessage != null) {
			messageSender.respondFileTransfer(selectedMessage.getId(), 1);
			selectedMessage.setShowReceiveButtons(false);
			selectedMessage.setProgress(0);
			messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Answers with code 2, then removes the same object from the list and its provider row by id.
	 */
	public void rejectFile() {
		if (selectedMessage != null) {
			messageSender.respondFileTransfer(selectedMessage.getId(), 2);
			messageAdapter.messages.remove(selectedMessage);
			messageAdapter.notifyDataSetChanged();

			Uri deleteUri = ChatProvider.CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(selectedMessage.getId())).build();
			getContentResolver().delete(deleteUri, null, null);
		}
	}

	/**
	 * Clears the error and progress flags in the list, then resets transfer_status to 0 in the
	 * provider. The loaders treat -1 in that column as the error state. Finally it resends the
	 * stored path under the same message id.
	 */
	public void resendFile() {
		if (selectedMessage != null) {
			MessageInfo messageForResend = messageAdapter
					.findMessageById(selectedMessage.getId());
			if (messageForResend != null) {
				messageForResend.setShowError(false);
				messageForResend.setProgress(0);
				messageAdapter.notifyDataSetChanged();

				ContentValues values = new ContentValues();
				values.put("transfer_status", Integer.valueOf(0));

				Uri rowUri = ChatProvider.CONTENT_URI.buildUpon()
						.appendPath(String.valueOf(messageForResend.getId()))
						.build();

				this.getContentResolver().update(rowUri, values, null, null);
				sendFile(messageForResend.getPath(), messageForResend.getId());
			}
		}
	}

	/**
	 * Removal by id lookup, so it works even if the list holds a different object for the same
	 * message.
	 */
	public void removeSelectedMessage() {
		if (selectedMessage != null) {
			MessageInfo messageForRemoval = messageAdapter
					.findMessageById(selectedMessage.getId());
			if (messageForRemoval != null) {
				messageAdapter.messages.remove(messageForRemoval);
				messageAdapter.notifyDataSetChanged();

				Uri deleteUri = ChatProvider.CONTENT_URI
						.buildUpon()
						.appendPath(String.valueOf(selectedMessage.getId()))
						.build();
				getContentResolver().delete(deleteUri, null, null);
			}
		}
	}

	/**
	 * Starts the camera, writing to a per-user folder; the result arrives in onActivityResult with
	 * request code 3.
	 */
	public void captureImage() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File photoDir = new File(AppConfig.photoTakenDir
				+ DubuMessengerApplication.getMessengerInstance().dataStore.activeUser + "/");
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// The quoted parts of the pattern are literal text, so the name becomes that prefix, an
		// eight-digit date, an underscore, a six-digit time and ".jpg".
		String formateName = "'Acme_'yyyyMMdd'_'HHmmss'.jpg'";
		String imageFileName = DateFormatHelper.formatDate(new Date(),
				formateName);
		// uniqueFile picks a name in photoDir from imageFileName; "output" is the extra key the
		// capture intent reads as its target URI.
		captureUri = Uri.fromFile(TextHelper.uniqueFile(photoDir, imageFileName));
		intent.putExtra("output", captureUri); // set the image
												// file name
		// start the image capture Intent
		startActivityForResult(intent, 3);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Closes the sliding menu before opening settings, so it is not left open on return.
	 */
	public void openSettings() {
		slidingMenu.toggle();
		SettingsActivity.start(this);
		this.overridePendingTransition(R.anim.slide_in_up,
				R.anim.splash_fade_hold);
	}

	/**
	 * The emoticon panel relies on ADJUST_PAN. Resize mode is restored only when the panel was
	 * never built or is not showing.
	 */
	public void restoreInputMode() {
		if (emoticonView == null || emoticonScroll.getVisibility() != View.VISIBLE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * Marks every row of the conversation read through CONTENT_URI_OPEN; conv is roomJid in group
	 * mode and currentJid otherwise.
	 */
	public void markChatRead() {
		String where = "conv=?";
		String conv = String.valueOf(currentJid);
		if (chatMode == 1) {
			conv = String.valueOf(roomJid);
		}
		ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(1));
		getContentResolver().update(ChatProvider.CONTENT_URI_OPEN, values,
				where, new String[] { conv });
	}

	/**
	 * Returns a one-based position, matching how updateProgress compares it with list positions.
	 * For example, the message at index 0 returns 1 and removeMessage subtracts 1 to index
	 * messages. Returns -1 when the id is absent.
	 */
	public int findMessagePosition(long id) {
		for (int i = 0; i < messageAdapter.messages.size(); i++) {
			if (((MessageInfo) messageAdapter.messages.get(i)).getId() == id) {
				return (i + 1);
			}
		}
		return -1;
	}

	/**
	 * Only records the target and pendingAction; the choice is handled later in onDialogConfirm or
	 * onDialogCancel.
	 */
	public void showResendDialog(int p_selectedMenuId, MessageInfo selectedMessage) {
		if (deleteMenu != null) {
			deleteMenu.setContent(getResources().getString(R.string.dialog_resend_delete_content));
			deleteMenu.setTitle(getResources().getString(R.string.dialog_resend_delete_title));
			deleteMenu.setOkText(getResources().getString(R.string.dialog_resend_delete_btnresend));
			deleteMenu.setCancelText(getResources().getString(R.string.common_button_delete));
			deleteMenu.show();
			this.selectedMessage = selectedMessage;
			pendingAction = p_selectedMenuId;
		}
	}

	/**
	 * Updates the bar of the visible row only, without rebinding the whole list. Rows that are off
	 * screen pick up the new value the next time they are bound.
	 */
	public void updateProgress(final long id, final int pMessageType, final float progress) {

		int firstVisiblePosition = messageList.getFirstVisiblePosition();
		int lastVisiblePosition = messageList.getLastVisiblePosition();
		int position = findMessagePosition(id);

		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			// getChildAt counts from the first visible child, so the list position is converted to
			// a child index.
			int y = position - firstVisiblePosition;
			View view = messageList.getChildAt(y);

			// When the row is not a progress row, the whole list is refreshed instead.
			if (!(view.getTag() instanceof ProgressImageHolder)) {
				messageAdapter.notifyDataSetChanged();
				return;
			}
			// Progress is a fraction scaled to percent and rounded up; for example 0.423 becomes
			// 42.3 and then 43.
			ProgressImageHolder holder = (ProgressImageHolder) view.getTag();
			((ProgressBar) holder.progressContainer
					.findViewById(R.id.progress_bar))
					.setProgress((int) Math.ceil((progress * 100)));
			holder.progressContainer.findViewById(R.id.progress_bar)
					.requestLayout();
		}

	}

	/**
	 * Direction 0 is the same value deleteMessage passes for the user's own message.
	 */
	public void cancelTransfer(long id, String jid) {
		messageSender.cancelTransfer(id, 0, roomJid, jid);
	}

	/**
	 * Flips between the literal labels "On" and "Off", deciding from the label's current text.
	 */
	public void toggleSoundLabel(RelativeLayout tab) {
		TextView text = (TextView) tab.findViewById(R.id.textViewTab);
		ImageView image = (ImageView) tab.findViewById(R.id.imageSoundOnOff);
		if (text.getText().toString().equals("On")) {
			text.setText("Off");
			image.setImageResource(R.drawable.icon_sound_off);
		} else {
			text.setText("On");
			image.setImageResource(R.drawable.icon_sound_on);
		}
	}

	/**
	 * Adds the rows on the UI thread, where the list reads them, and returns once they are in: the
	 * next load starts after the list's last row.
	 */
	public void refreshChatInfo(ChatPrivateInfo lastInfo) throws Exception {
		// When called on the UI thread, runOnUiThread runs the task at once, so get returns
		// immediately; from any other thread the caller blocks until the rows are in. get rethrows
		// a failure from the runnable as an ExecutionException.
		FutureTask<Void> added = new FutureTask<Void>(new ListRefreshAndScrollRunnable(this, lastInfo.list), null);
		runOnUiThread(added);
		added.get();
	}

	/**
	 * lastMessage is what the copy, share, forward and delete actions later act on.
	 */
	public void showMessageMenu(MessageInfo messageItem) {
		lastMessage = messageItem;
		longClickMenu.showDialog();
	}

	/**
	 * Blank input (null, empty or whitespace only) shows the add button; anything else shows the
	 * send button. Exactly one of the two is visible.
	 */
	public void updateSendButton(CharSequence s) {
		final String input = String.valueOf(s);

		ImageButton btn = (ImageButton) findViewById(R.id.mess_manager_chat_add_btn);
		Button btnSend = (Button) findViewById(R.id.mess_manager_chat_send_btn);

		if (StringUtils.isBlank(input)) {
			btn.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.GONE);
		} else {
			btnSend.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Group files go to the room with no row id. A single chat addresses the full jid: currentJid,
	 * a slash and getPresenceType(currentJid). The id is 0 for a new file and the stored id when
	 * resending.
	 */
	public void sendFile(final String pFilePath, final long id) {
		if (chatMode == 1) {
			messageSender.sendGroupFile(roomJid, pFilePath);
		} else {
			String contactJid = currentJid
					+ "/"
					+ getPresenceType(currentJid);
			messageSender.sendFile(contactJid, pFilePath, id);
		}
	}

	/**
	 * Adds a notice of the form "user sent/rejected fileName" at the end of the list, then drops
	 * the sender from the message's group progress and its stored transfer entry.
	 */
	public void showFileResult(String from, String action, long id) {
		String fileName = "";
		MessageInfo info = messageAdapter.findMessageById(id);
		if (info != null) {
			// The file name is the last path segment, for example "/sdcard/x/photo.jpg" gives
			// "photo.jpg".
			String[] arrFileName = info.getPath().split("/");
			fileName = arrFileName[arrFileName.length - 1];
		}

		String userName = from;
		// A resource part is stripped: "a@host/phone" becomes "a@host". A slash at index 0 is
		// kept, because only indexOf greater than 0 strips.
		if (from.indexOf("/") > 0)
			userName = from.substring(0, from.indexOf("/"));

		String message = getString(R.string.html_format, userName, getString(R.string.send_successfully) + " " + fileName);
		// Any action other than "reject" produces the success text.
		if (action.equals("reject")) {
			message = getString(R.string.html_format, userName, getString(R.string.reject_file) + " " + fileName);
		}

		MessageInfo noticeInfo = new MessageInfo();
		noticeInfo.setNotifyGroup(true);
		noticeInfo.setHtmlMessage(message);
		noticeInfo.setTime(new Date());
		messageAdapter.messages.add(noticeInfo);

		removeGroupProgress(id, from);

		MessengerUtils.removeTransferEntry(this, "" + id, from);
		messageAdapter.notifyDataSetChanged();

		messageList.setSelection(messageAdapter.getCount());
	}

	/**
	 * Only acts when a room jid is set.
	 */
	public void clearRoomState() {
		if (!StringUtils.isBlank(roomJid)) {
			messageSender.clearRoomState(roomJid, currentJid);
		}
	}

	public void showContactIcon() {
		ImageButton btn = (ImageButton) findViewById(R.id.mail_list_mailbox_btn);
		btn.setImageResource(R.drawable.icon_contact);
	}

	public void showChatIcon() {
		ImageButton btn = (ImageButton) findViewById(R.id.mail_list_mailbox_btn);
		btn.setImageResource(R.drawable.icon_chatting_blue);
	}

	/**
	 * Shows the contact icon while the menu is open and the chat icon while it is closed.
	 */
	public void updateMenuIcon() {
		if (slidingMenu.isMenuShowing()) {
			showContactIcon();
		} else {
			showChatIcon();
		}
	}

	public boolean isMenuOpen() {
		return slidingMenu.isMenuShowing();
	}

	public void openPhotoManager() {
		PhotoManagerActivity.startForChat(this, currentJid, roomJid, "");
	}

	/**
	 * chatMenu reports through MessengerActionListener, which can read chatMenuSelection and
	 * selectedMessage set here.
	 */
	public void showSendReceiveDialog(int p_selectedMenuId, MessageInfo selectedMessage) {
		if (chatMenu != null) {
			chatMenu.setContent(getString(R.string.dialog_send_receive_content));
			chatMenu.setTitle(getString(R.string.common_button_cancel));
			chatMenu.show();

			this.chatMenuSelection = p_selectedMenuId;
			this.selectedMessage = selectedMessage;
		}
	}

	/**
	 * The one-based position is turned back into a list index, for example position 3 removes
	 * index 2.
	 */
	public void removeMessage(long id) {
		int position = findMessagePosition(id);
		if (position != -1) {
			messageAdapter.messages.remove(position - 1);
			messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces a file message with a notice. The notice is appended at the end of the list, not
	 * put at the removed row's position. Only the sender value "canceled" produces the cancel
	 * text; anything else produces the error text for the file name.
	 */
	public void replaceFileMessage(long id, String sender) {
		int position = findMessagePosition(id);
		if (position != -1) {
			MessageInfo messageInfo = messageAdapter.findMessageById(id);

			String fileName = "";
			String[] arrFileName = messageInfo.getPath().split("/");
			if (arrFileName != null && arrFileName.length > 0) {
				fileName = arrFileName[arrFileName.length - 1];
			}

			String message = "";
			if (sender.equals("canceled")) {
				message = getString(R.string.html_format, messageInfo.getContactInfo().getName(), getString(R.string.canceled_send_file) + " " + fileName);
			} else {
				message = getString(R.string.html_format_for_error_send_file, fileName);
			}

			MessageInfo noticeInfo = new MessageInfo();
			noticeInfo.setNotifyGroup(true);
			noticeInfo.setHtmlMessage(message);
			noticeInfo.setTime(new Date());
			messageAdapter.messages.remove(position - 1);
			messageAdapter.messages.add(noticeInfo);

			messageAdapter.notifyDataSetChanged();
		}
	}

	public void openAttachment(MessageInfo messageInfo) {
		if (!StringUtils.isBlank(messageInfo.getImage()) && ImageUtils.isImageFile(messageInfo.getImage())) {
			// Image files open in the photo viewer.
			ViewPhotoActivity.start(this, currentJid, roomJid, messageInfo.getImage());
		} else if (messageInfo.getProgress() >= 0 || (messageInfo.isMine() && messageInfo.isShowError()) || (!messageInfo.isMine() && messageInfo.isShowReceiveButtons())) {
		} else {
			// Other files open only once they are settled. While progress is 0 or more, or the
			// user's own send failed, or an incoming file still awaits accept, the tap does
			// nothing.
			if (!StringUtils.isBlank(messageInfo.getPath())) {
				File testFile = new File(messageInfo.getPath());
				if (testFile.exists()) {
					Uri path = Uri.fromFile(testFile);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(path,
							MimeTypeUtils.getMimeType(
									MimeTypeUtils.getFileExtension(testFile.getName()),
									testFile.getName()));
					// Grants read access to the viewer app and, with CLEAR_WHEN_TASK_RESET, drops
					// the viewer when the task is reset.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						startActivity(i);
					} catch (Exception ex) {
						// No app can handle the type: the user is shown a toast instead.
						ToastUtils
								.showToast(
										this,
										getResources()
												.getString(
														R.string.compose_dialog_attachment_noapp));
					}
				}
			}
		}
	}

	/**
	 * Removes the first progress entry whose id equals sender and returns how many remain, for
	 * example 3 entries with one match returns 2. The loop breaks right after the removal, because
	 * continuing to iterate a list modified this way would throw ConcurrentModificationException.
	 */
	public int removeGroupProgress(long id, String sender) {
		MessageInfo messageInfo = messageAdapter.findMessageById(id);
		List<TransferItem> groupProgressList = messageInfo
				.getGroupProgressInfos();
		for (TransferItem item : groupProgressList) {
			if (item.getId().equals(sender)) {
				groupProgressList.remove(item);
				break;
			}
		}
		messageInfo.setGroupProgressInfos(groupProgressList);

		return groupProgressList.size();
	}

	/**
	 * 0 pending maps to state 1, any other count to 2.
	 */
	public void setInputMode(int count) {
		this.pendingCount = count;
		if (pendingCount == 0) {
			AppState.state = 1;
		} else {
			AppState.state = 2;
		}
	}

	public void showAcceptRejectDialog(int p_selectedMenuId, MessageInfo selectedMessage) {
		if (deleteMenu != null) {
			deleteMenu.setContent(getResources().getString(R.string.dialog_accept_or_reject_content));
			deleteMenu.setTitle(getResources().getString(R.string.dialog_accept_reject_title));
			deleteMenu.setOkText(getResources().getString(R.string.accept_button));
			deleteMenu.setCancelText(getResources().getString(R.string.reject_button));
			deleteMenu.show();
			this.selectedMessage = selectedMessage;
			pendingAction = p_selectedMenuId;
		}
	}

	/**
	 * Despite the method name, this delegates to insertEmoticon with the given position; failures
	 * are only logged.
	 */
	public void setEditTextCursor(int position) {
		try {
			DubuEditText textInput = (DubuEditText) findViewById(R.id.mess_manager_chat_edit_text);
			textInput.insertEmoticon(position);
		} catch (Exception ex) {
			Log.e("", ex.getMessage());
		}
	}

	/**
	 * Same match rule as removeGroupProgress, but safe for an unknown id, where it returns false.
	 */
	public boolean hasGroupProgress(long id, String sender) {
		MessageInfo messageInfo = messageAdapter.findMessageById(id);

		if (messageInfo != null) {
			List<TransferItem> groupProgressList = messageInfo
					.getGroupProgressInfos();

			for (TransferItem item : groupProgressList) {
				if (item.getId().equals(sender)) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Records the touch phase in AppState.state before normal dispatch: 4 on down, 2 on move, 1 on
	 * up or cancel. These are the same values setInputMode writes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			AppState.state = 4;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			AppState.state = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			AppState.state = 2;
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Uses the list's own position, so header rows are counted, unlike messageAdapter.messages.
	 */
	public void showMessageMenuAtPosition(int position) {
		this.lastMessage = (MessageInfo) messageList.getItemAtPosition(position);
		longClickMenu.showDialog();
	}

	public void sendGroupMessage(String messageBody) {
		messageSender.sendGroupMessage(roomJid, messageBody);
	}

	/**
	 * Releases cached bitmaps (group 1) once the activity is finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		BitmapCache.clearBitmaps(1);
	}

	/**
	 * Builds the bar on first use. A new bar starts hidden, so the first call shows it and the
	 * button icon switches between hide and show.
	 */
	public void toggleTabs(String key) {
		if (tabContainer == null) {
			showTabMenu(key);
		}
		if (tabContainer != null) {
			if (tabContainer.getVisibility() == View.GONE) {
				tabContainer.setVisibility(View.VISIBLE);
				((ImageButton) findViewById(R.id.mess_manager_show_tab_btn))
						.setImageResource(R.drawable.chat_hide_menu);
			} else {
				tabContainer.setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.mess_manager_show_tab_btn))
						.setImageResource(R.drawable.chat_show_menu);
			}
		}
	}

	/**
	 * Always builds the same five tabs, with an empty jid; the key is passed through to
	 * AutoBreakTabLayout.
	 */
	public void showTabMenu(String key) {
		showTabs(key, new int[] { R.id.tab_invite, R.id.tab_photo,
				R.id.tab_rename, R.id.tab_sound_on_off, R.id.tab_exit },
				new String[] { getString(R.string.tab_invite),
						getString(R.string.tab_photo),
						getString(R.string.tab_rename),
						getString(R.string.tab_sound_on),
						getString(R.string.tab_exit) }, "");
	}

	/**
	 * A blank type means any file. The result returns as request 1, which sends the picked file.
	 */
	public void pickFile(String pDataType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (!StringUtils.isBlank(pDataType)) {
			intent.setType(pDataType);
		} else {
			intent.setType("*/*");
		}
		startActivityForResult(Intent.createChooser(intent, null), 1);
	}

	public void showContactDialog(String p_jid) {
		String username = DubuMessengerApplication.getDataStore(this).activeUser;

		final ContactInfo contact = contactService.findContact(username, p_jid);
		final CustomPopupDialog customPopup = new CustomPopupDialog(this, contact);

		customPopup.addProfileRow(R.layout.popup_dialog_tab, p_jid, true);
		customPopup.showDialog();
	}

	/**
	 * Members already seen in the room, seeded in onStart and grown by addUniqueMember.
	 */
	private List joinedMemberList = new ArrayList();

	/**
	 * Returns true when from was already in the list and adds nothing. Otherwise it adds from and
	 * returns false: for a list holding "a", "a" returns true and "b" returns false.
	 */
	public boolean addUniqueMember(String from) {
		if (joinedMemberList.size() != 0) {
			for (Iterator iterator = joinedMemberList.iterator(); iterator
					.hasNext();) {
				String mem = (String) iterator.next();
				if (mem.equals(from)) {
					return true;
				}
			}
		}
		joinedMemberList.add(from);
		return false;
	}

	/**
	 * Switches this screen to a single chat with jid. It clears the list, loads the newest page,
	 * scrolls to the end and refreshes icons and the tab menu for the new contact.
	 */
	public void switchChat(String jid) {
		try {
			currentJid = jid;
			chatMode = 0;

			String toTitle = resolveDisplayName(currentJid);
			TextView titleView = (TextView) findViewById(R.id.mess_manager_chat_title);
			titleView.setText(toTitle);

			messageAdapter.messages.clear();
			loadMessages();

			messageAdapter.notifyDataSetChanged();
			messageList.setSelection(messageAdapter.getCount());

			updateStatusIcons();

			refreshSoundIcon();

			showTabMenu(currentJid);
		} catch (Exception e) {
			Log.e("MessengerManagerActivity", "", e);
		}
	}

	/**
	 * Request codes: 1 is the file picker (send the file), 2 is the address book forward (forward
	 * lastMessage) and 3 is the camera (scan the new photo). Results other than RESULT_OK are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {

					Uri selectedFile = data.getData();
					// A URI that cannot be resolved to a path is not sent.
					String filePath = getPathFromUri(selectedFile);

					if (filePath != null) {
						sendFile(filePath, 0);
					}
				} else if (requestCode == 2) {
					if (lastMessage != null) {

						String usernames = data.getStringExtra("jabberForward");
						messageSender.forwardMessage(lastMessage.getHtmlMessage(), usernames);
					}
				} else if (requestCode == 3) {

					// Camera apps may return no data when an output URI was supplied, so the path
					// is taken from captureUri in that case.
					String filePath = (data == null || data.getData() == null) ? captureUri.getPath()
							: data.getData().getPath();
					scanClient = new MediaScanCompletionListener(this, filePath);
					mediaScanner = new MediaScannerConnection(this, scanClient);
					// The listener gets the connection before connect, so it can use it once the
					// scanner connects.
					scanClient.setConnection(mediaScanner);
					mediaScanner.connect();
				}

			}
		} catch (Exception e) {
			Log.e("MessengerManagerActivity", "", e);
		}

	}

	/**
	 * Back closes the sliding menu first, then the emoticon panel. Only after that does it leave.
	 * A task root or a shared-file launch opens the mail manager and finishes, a "noHistory"
	 * launch just finishes, and anything else uses the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		View layout = findViewById(R.id.activity_messenger_manager);
		if (layout != null) {
			if (slidingMenu != null && slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
				return;
			}

			if (emoticonScroll != null) {
				emoticonScroll.setVisibility(View.GONE);
			}
			if (emoticonPopup != null && emoticonPopup.isShowing()) {
				emoticonPopup.dismiss();
			} else {
				// "share_file" is the action set by startShareFile.
				if (isTaskRoot() || "share_file".equals(chatAction)) {
					openMailManager(false);
					finish();
				} else {
					if ("noHistory".equals(chatAction)) {
						chatAction = "";
						finish();
					} else {
						super.onBackPressed();
					}
				}
			}
		}
	}

	public void onCLickAddOption(View view) {
		if (view.getId() == R.id.add_option_1) {
			pickFile("image/*");
		} else if (view.getId() == R.id.add_option_2) {
			PhotoListActivity.launch(this);
		} else if (view.getId() == R.id.add_option_3) {
			pickFile("video/*");
		} else if (view.getId() == R.id.add_option_4) {
			pickFile("*/*");
		} else if (view.getId() == R.id.add_option_5) {
			captureImage();
		}
	}

	/**
	 * When the emoticon popup is open during a rotation, it is reopened so that its height comes
	 * from the new orientation's keyboard height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			isLandscape = true;
		} else {
			isLandscape = false;
		}
		if (emoticonPopup != null && emoticonPopup.isShowing()) {
			emoticonPopup.dismiss();
			emoticonScroll.setVisibility(View.GONE);
			showEmoticonPopup();
		}
	}

	/**
	 * Any loaders left by a previous instance are cancelled before new ones start. A "noHistory"
	 * launch without the "foreground" extra shows only the splash and a RefreshTask; every other
	 * launch shows the chat layout and starts loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (asyncLoader != null) {
			asyncLoader.cancel();
			// Two cancels are issued: the task's own cancel() and the interrupting cancel(true).
			asyncLoader.cancel(true);
			asyncLoader = null;
		}
		asyncLoader = new UpdateLastChatTask(this);
		asyncLoader.executeCompat((Object[]) new Void[0]);

		if (secondaryLoader != null) {
			secondaryLoader.cancel();
			secondaryLoader.cancel(true);
			secondaryLoader = null;
		}
		secondaryLoader = new UpdateUnreadTask(this);
		secondaryLoader.executeCompat((Object[]) new Void[0]);

		// Must run before either layout branch, because it creates messageAdapter and sets
		// currentJid, roomJid and chatMode.
		initFromIntent();
		soundSettings = new SoundPreferences(this);

		if ("noHistory".equals(this.getIntent().getAction()) &&
				!this.getIntent().getBooleanExtra("foreground", false)) {

			setContentView(R.layout.dubu_mail_splash);
			RefreshTask rt = new RefreshTask(this);
			rt.executeCompat((Object[]) new Void[0]);

		} else {
			setContentView(R.layout.activity_messenger_manager);
			Log.e("START onCreate", "" + "START ON CREATE");
			long start = System.currentTimeMillis();
			startLoadingThreads();
			Log.e("End OnCreate()", "" + (System.currentTimeMillis() - start));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.messenger_manager, menu);
		return true;
	}

	/**
	 * Receivers, observers and service bindings are released inside one try block, then the fields
	 * are nulled to drop references to views, dialogs and receivers before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {

		try {
			unregisterReceiver(fileTransferReceiver);
			unregisterReceiver(groupFileReceiver);
			unregisterReceiver(transferCompletedReceiver);
			unregisterReceiver(joinLeaveReceiver);
			unregisterReceiver(imageStatusReceiver);
			unregisterReceiver(sendStatusReceiver);
			getContentResolver().unregisterContentObserver(chatObserver);
			getContentResolver().unregisterContentObserver(rosterObserver);
			unbindServices();
			recycleView(findViewById(R.id.activity_messenger_manager));

			if (asyncLoader != null) {
				asyncLoader.cancel();
				asyncLoader.cancel(true);
			}
			asyncLoader = null;

			if (secondaryLoader != null) {
				secondaryLoader.cancel();
				secondaryLoader.cancel(true);
			}
			secondaryLoader = null;

		} catch (Exception ex) {
			Log.e("onDestroy-MessengerManagerActivity", ex.getMessage());
		}
		rosterObserver = null;
		currentJid = null;
		xmppIntent = null;
		chatConnection = null;
		messageSender = null;
		chatObserver = null;
		tabContainer = null;
		emoticonController = null;
		emoticonLandscapeController = null;
		portraitKeyboardHeight = 0;
		chatMenu = null;
		deleteMenu = null;
		lastMessage = null;
		preferences = null;
		preferencesEditor = null;
		addMenu = null;
		longClickMenu = null;
		contactService = null;
		selectedMessage = null;
		autoScroll = true;
		messageList = null;
		loadingView = null;
		messageAdapter = null;
		chatListener = null;
		roomJid = null;
		fileTransferReceiver = null;
		groupFileReceiver = null;
		transferCompletedReceiver = null;
		joinLeaveReceiver = null;
		imageStatusReceiver = null;
		sendStatusReceiver = null;
		slidingMenu = null;
		drawerHelper = null;
		mailService = null;
		loadingAnimation = null;
		emoticonPopup = null;
		emoticonView = null;
		emoticonScroll = null;
		chatAction = null;
		joinedMemberList = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Three cases. An image path extra sends that file in the current chat. A "Notification" or
	 * "noHistory" action switches to another conversation. Anything else adds the intent's jid as
	 * a participant.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String pathImage = intent.getStringExtra("path_images_send");
		if (!StringUtils.isBlank(pathImage)) {

			sendFile(pathImage, 0);
		} else {
			String jidFromIntent = intent.getStringExtra("jid");
			String roomFromIntent = intent.getStringExtra("room");
			// The action is compared case-insensitively.
			final String notifyAction = intent.getAction();
			// Click on a notify
			if (notifyAction != null &&
					(notifyAction.equalsIgnoreCase("Notification") ||
							notifyAction.equalsIgnoreCase("noHistory"))) {
				// A jid containing the room suffix (conferenceSuffix) is treated as a room. currentJid becomes
				// its member list without this user. Example: user "me" and members "me,a,b"
				// become ",a,b", then "a,b" after the leading comma is trimmed.
				if (jidFromIntent != null && jidFromIntent.indexOf(DubuMessengerApplication.getDataStore(this).conferenceSuffix) >= 0) {
					currentJid = lookupChatMembers(jidFromIntent);

					currentJid = currentJid.replaceAll(
							DubuMessengerApplication.getInstance()
									.getAccountInfo().getUserName(), "");
					// Removing a middle member leaves a double comma: "a,me,b" becomes "a,,b" and
					// then "a,b".
					currentJid = currentJid.replaceAll(",,", ",");
					if (currentJid.indexOf(",") == 0) {
						currentJid = currentJid.substring(1);
					}
					// A trailing comma left by removing the last member is dropped: "a,b,me"
					// becomes "a,b," and then "a,b".
					if (currentJid.lastIndexOf(",") == (currentJid.length() - 1)) {
						currentJid = currentJid.substring(0,
								currentJid.length() - 1);
					}
					roomJid = jidFromIntent;
				} else {
					currentJid = jidFromIntent;
					roomJid = null;
				}
				// The new conversation may have a different sound setting, so the icon is
				// refreshed.
				refreshSoundIcon();

				// A bare room name without '@' gets the room suffix appended, the same way
				// initFromIntent does it.
				if (roomJid != null && roomJid.indexOf("@") == -1) {
					String postfix = DubuMessengerApplication.getDataStore(this).conferenceSuffix;
					roomJid = roomJid + postfix;
				}

				// Falls back to the intent data, keeping only the part before the first slash.
				if (StringUtils.isBlank(currentJid)) {

					Uri chatURI = intent.getData();
					if (chatURI != null) {
						currentJid = chatURI.toString();
						if (currentJid != null && currentJid.contains("/")) {
							currentJid = currentJid.substring(0,
									currentJid.indexOf("/"));
						}
					}
				}

				if (!StringUtils.isBlank(roomJid)) {
					chatMode = 1;
				} else {
					chatMode = 0;
				}

				// The unread entry for the "userName" extra is cleared, since this conversation is
				// now open.
				String userName = intent.getStringExtra("userName");

				// Remove username from unread messages list
				if (GenericService.unreadMessages.containsKey(userName)) {
					GenericService.unreadMessages.remove(userName);
				}

				String toTitle = resolveDisplayName(currentJid);
				TextView titleView = (TextView) findViewById(R.id.mess_manager_chat_title);

				if (chatMode == 1) {
					currentJid.split(",");

					// Group titles come from a stored conversation name keyed by the member list,
					// with a generic group title when none is stored.
					String groupName = new ConversationNameStore(
							getBaseContext())
							.getConversationName(currentJid);
					if (groupName != null && groupName.length() > 0) {
						titleView.setText(groupName);
					} else {
						titleView
								.setText(getString(R.string.groupchat_title));
					}
				} else {
					titleView.setText(toTitle);
				}

				// Reloads the list for the new conversation.
				messageAdapter.messages.clear();
				loadMessages();

				// Rebinding is needed because the service receives the conversation through
				// xmppIntent's data, which changes here.
				unbindServices();
				if (chatMode == 1) {
					Uri chatURI = Uri.parse(roomJid);
					xmppIntent.setData(chatURI);

				} else {

					Uri chatURI = Uri.parse(currentJid);
					xmppIntent.setData(chatURI);
				}
				bindServices();
			} else {
				// Without a jid extra, the intent data must be present.
				if (StringUtils.isBlank(jidFromIntent)) {
					jidFromIntent = intent.getData().toString();
				}

				// Re-adding the current contact does nothing.
				if (jidFromIntent != null && jidFromIntent.equals(currentJid)) {
					return;
				}
				if (roomFromIntent != null
						&& roomFromIntent.indexOf("@") == -1) {
					String postfix = DubuMessengerApplication.getDataStore(
							this).conferenceSuffix;
					roomFromIntent = roomFromIntent + postfix;
				}

				// Appended before branching; in the single-chat case without a room this is
				// overwritten with the new jid alone.
				currentJid = currentJid + "," + jidFromIntent;
				// chat is room so jidfromintent
				if (chatMode == 1) {
					// Already a room, so the new contact is invited into it.
					messageSender.inviteToRoom(roomJid, jidFromIntent);

				} else { // single chat, so roomFromIntent
					if (StringUtils.isBlank(roomFromIntent)) {

						currentJid = jidFromIntent;
						return;
					} else {
						// Creates or joins the room with the combined member list and turns this
						// screen into a group chat.
						messageSender.joinOrCreateRoom(roomFromIntent, currentJid);
						chatMode = 1;
						roomJid = roomFromIntent;
						if (xmppIntent != null) {
							// chatMode was just set to 1, so the room URI is the one set.
							if (chatMode == 1) {
								Uri chatURI = Uri.parse(roomJid);
								xmppIntent.setData(chatURI);

							} else {
								Uri chatURI = Uri.parse(currentJid);
								xmppIntent.setData(chatURI);
							}
							unbindServices();

							bindServices();
						}
					}
				}
				((TextView) findViewById(R.id.mess_manager_chat_title))
						.setText(getString(R.string.groupchat_title));

			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	/**
	 * Each start marks the conversation read. In group mode, unless the room was just created, the
	 * members in currentJid are added to joinedMemberList. Services are rebound only after
	 * initViews has created the connections, because onStop unbinds them.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		markChatRead();
		if (chatMode == 1) {
			// add existing participiants if coming back to chat after the first
			// time
			if (!firstCreateRoom) {
				// For example, "a,b" adds "a" and "b".
				String[] parts = currentJid.split(",");
				if (parts != null) {
					for (int i = 0; i < parts.length; i++) {
						joinedMemberList.add(parts[i]);
					}
				}
			}
		}

		if (chatConnection != null && xmppIntent != null) {
			bindServices();
		}
	}

	/**
	 * Paired with the rebind in onStart; unbindServices logs the error thrown when nothing is
	 * bound.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindServices();
	}

	/**
	 * Shows the app list bar and points the arrow up before toggling the menu.
	 */
	@Override
	public void openCloseMenu() {
		slidingMenu.findViewById(R.id.actionBarListApps).setVisibility(View.VISIBLE);

		ImageView imgArrow = (ImageView) slidingMenu.findViewById(R.id.menubar_arrow_img);
		imgArrow.setImageResource(R.drawable.top_arrowup);
		slidingMenu.toggle();

	}

	public void openCloseMenu(View v) {
		slidingMenu.toggle();
	}

	/**
	 * Flips the per-jid sound setting and its icon, then toggles the label of the last sound tab
	 * recorded by AutoBreakTabLayout.
	 */
	public void toggleSound() {
		ImageView soundImage = (ImageView) findViewById(R.id.mess_manager_win_status_reminder);
		if (soundSettings.isSoundEnabled(currentJid)) {
			soundSettings.setSoundEnabled(currentJid, false);
			soundImage.setImageResource(R.drawable.sound_off);
		} else {
			soundSettings.setSoundEnabled(currentJid, true);
			soundImage.setImageResource(R.drawable.sound_on);
		}
		toggleSoundLabel(AutoBreakTabLayout.lastSoundTab);
	}

	/**
	 * Joins or creates the room with the current member list; does nothing without a room.
	 */
	public void joinRoom() {
		if (!StringUtils.isBlank(roomJid)) {
			messageSender.joinOrCreateRoom(roomJid, currentJid);
		}
	}

	/**
	 * List changes are applied on the UI thread by ListRefreshRunnable.
	 */
	public void refreshMessages() {
		runOnUiThread(new ListRefreshRunnable(this));
	}

	/**
	 * Failures to queue are logged, not thrown.
	 */
	public void queueUiRefresh() {
		try {
			uiRefreshQueue.add(1);
		} catch (Exception e) {
			Log.e("MessengerManagerActivity", "", e);
		}
	}

	public void queueRefreshSignal() {
		try {
			updateQueue.add(1);
		} catch (Exception e) {
			Log.e("MessengerManagerActivity", "", e);
		}
	}

	/**
	 * Appends only what is newer than the last stored message in the adapter. The adapter is
	 * oldest-first, so its last such element is the newest. The query sorts by date ascending, so rows
	 * come out in display order.
	 */
	public ChatPrivateInfo loadLastChatInfo() {
		// Single chats match rows by user and jid; group chats match by user and group_chat.
		Log.e("Start get last chat info ", "Start");
		System.currentTimeMillis();

		ChatPrivateInfo fullPrivateInfo = new ChatPrivateInfo();

		MessageInfo firstMessage = null;
		// Join/leave and group notices live only in the list, timed when shown: a row stored
		// before one was shown would fall under its time, so the bound skips them.
		for (int i = messageAdapter.messages.size() - 1; i >= 0 && firstMessage == null; i--) {
			if (!((MessageInfo) messageAdapter.messages.get(i)).isNotifyGroup())
				firstMessage = (MessageInfo) messageAdapter.messages.get(i);
		}

		String userName = DubuMessengerApplication.getDataStore(this).activeUser;

		String where = "user = ? and jid=? ";

		String[] whereArgs = new String[] { userName, currentJid };
		// The bound is in epoch milliseconds: if the last stored message is at 1000, only rows
		// with date greater than 1000 are read.
		if (firstMessage != null) {
			where += " and date > ?";
			whereArgs = new String[] { userName, currentJid,
					String.valueOf(firstMessage.getTime().getTime()) };
		}
		// Group mode replaces the whole clause, so the jid condition does not apply there.
		if (chatMode == 1) {
			where = "user=? and group_chat=?";
			whereArgs = new String[] { userName, roomJid };
			if (firstMessage != null) {
				where += " and date > ?";
				whereArgs = new String[] { userName, roomJid,
						String.valueOf(firstMessage.getTime().getTime()) };
			}
		} else {
			where += " and group_chat is null ";
		}

		Cursor cursor = getContentResolver().query(
				ChatProvider.CONTENT_URI, null, where, whereArgs,
				"date");

		int _idColumn = cursor.getColumnIndex("_id");

		int dateColumn = cursor.getColumnIndex("date");
		int fromMeColumn = cursor.getColumnIndex("from_me");
		int jidColumn = cursor.getColumnIndex("jid");
		int messageColumn = cursor.getColumnIndex("message");
		int htmlMessageColumn = cursor.getColumnIndex("html_message");
		int readColumn = cursor.getColumnIndex("read");
		int pathColumn = cursor.getColumnIndex("path");
		int progressColumn = cursor
				.getColumnIndex("transfer_status");
		int chatTypeColumn = cursor.getColumnIndex("chat_type"); // 0,1
		int waitingColumn = cursor.getColumnIndex("waiting");
		int num_unreadColumn = cursor.getColumnIndex("num_unread");

		cursor.moveToFirst();

		Date lastDate = null;

		String lastId = null;

		// Starting from the last stored message lets the first new row get a day separator only if
		// it falls on a different day.
		if (firstMessage != null) {
			lastDate = firstMessage.getTime();
			if (firstMessage.getContactInfo() != null) {
				lastId = firstMessage.getContactInfo().getName();
			}
		}

		String myId = DubuMessengerApplication.getInstance().getAccountInfo()
				.getUserName();
		String progress = "";
		while (!cursor.isAfterLast()) {
			long id = cursor.getLong(_idColumn);

			long timestamp = cursor.getLong(dateColumn);
			int fromMe = cursor.getInt(fromMeColumn);
			String jid = cursor.getString(jidColumn);
			String message = cursor.getString(messageColumn);
			String html_message = cursor.getString(htmlMessageColumn);
			html_message = MessengerUtils.stripParagraphTags(html_message);
			int read = cursor.getInt(readColumn);
			int num_unread = cursor.getInt(num_unreadColumn);

			String photoUri;
			if (fromMe == 1) {
				// The avatar URI ends with the user's own name for own messages and with the
				// sender jid otherwise.
				photoUri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + myId;
			} else {
				photoUri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + jid;
			}

			Date temp = new Date(timestamp);

			// A separator is added before the first row when nothing is loaded, and again whenever
			// the day changes between consecutive rows.
			if (lastDate == null
					|| !DateHelper.isSameDay(temp, lastDate)) {
				MessageInfo chatSeparatorInfo = new MessageInfo();
				chatSeparatorInfo.setSeparator(true);
				chatSeparatorInfo.setTime(temp);
				fullPrivateInfo.list.add(chatSeparatorInfo);
			}

			if (lastId == null || !jid.equals(lastId)) {
				lastId = this.resolveDisplayName(jid);
			}
			MessageInfo info = new MessageInfo();

			com.zalvitec.mobile.bizbean.messenger.ContactInfo contact = new com.zalvitec.mobile.bizbean.messenger.ContactInfo();

			contact.setName(lastId);
			contact.setEmail(jid);

			contact.setAvatar(photoUri);

			info.setContactInfo(contact);
			info.setTime(temp);
			info.setId(id);

			info.setMine(fromMe == 1 ? true : false);
			info.setMessage(message);
			info.setHtmlMessage(html_message);

			info.setNumUnread(num_unread);
			info.setDeliveryStatus(read);

			int msgType = 0;
			if (chatTypeColumn != -1) {
				msgType = cursor.getInt(chatTypeColumn);
			}

			// Image Message
			if (msgType == 1) {
				info.setShowImage(true);
				info.setPath(cursor.getString(pathColumn));
				info.setShowReceiveButtons(cursor.getInt(waitingColumn) == 1);
				info.setShowError(cursor.getInt(progressColumn) == -1);

				// The image preview is set for the user's own files, or for incoming files once
				// transfer_status is 1, and only when the path names an image file and contains a
				// slash.
				if (info.isMine()
						|| (!info.isMine() && cursor.getInt(progressColumn) == 1)) {
					if (ImageUtils.isImageFile(cursor.getString(pathColumn)) && info.getPath().indexOf("/") != -1)
						info.setImage(cursor.getString(pathColumn));
				}

				// The stored progress is either a single number or a comma list of
				// "member:progress" or "member:progress:status" entries.
				progress = MessengerUtils.getTransferProgress(this,
						String.valueOf(id));

				if (StringUtils.isBlank(progress)) {
					if (isGroupMembersPending) {
						// For example, members "a,b,me" with myId "me" give
						// "a:0:waiting,b:0:waiting".
						String[] chatMembers = currentJid.split(",");
						StringBuffer distributionBuffer = new StringBuffer();

						for (String chatMember : chatMembers) {
							String member = chatMember;
							// multi image group chat
							if (!member.equals(myId)) {
								if (!StringUtils.isBlank(distributionBuffer
										.toString())) {
									distributionBuffer.append(",");
								}

								distributionBuffer.append(member).append(":")
										.append(0).append(":").append("waiting");
							}
						}
						progress = distributionBuffer.toString();

					}
				}

				isShareFile = false;

				// The user's own files in a group get one progress entry per member; other rows
				// get a single numeric progress.
				if (!StringUtils.isBlank(progress)) {
					// from me and group chat
					if (info.isMine() && chatMode == 1) {
						String[] progressInfo = progress.split(",");
						List<TransferItem> progressInfoList = new ArrayList<TransferItem>();
						for (int i = 0; i < progressInfo.length; i++) {
							// parse format from either
							// account:progress:status or from account:progress
							String[] progressAndStatus = progressInfo[i]
									.split(":");

							TransferItem item = new TransferItem();
							item.setId(progressAndStatus[0]);
							item.setUserName(
									resolveDisplayName(progressAndStatus[0]));

							// "a:0.5:sending" sets status and progress, "a:0.5" sets only
							// progress, and a bare "a" sets neither.
							if (progressAndStatus.length == 3) {
								item.setStatus(progressAndStatus[2]);
								item.setProgress(Float
										.valueOf(progressAndStatus[1]).floatValue());
							} else if (progressAndStatus.length == 2) {
								item.setProgress(Float
										.valueOf(progressAndStatus[1]).floatValue());
							}
							progressInfoList.add(item);
						}

						info.setGroupProgressInfos(progressInfoList);
						info.setShowGroupLayout(true);

					} else {
						// A value that cannot be parsed sets progress -1. Unlike loadMessages,
						// values of 1 or more are still set here.
						float imgProgress = -1;
						try {
							imgProgress = Float.valueOf(progress);
						} catch (Exception ex) {

						}

						info.setProgress(imgProgress);
					}
				}
			}

			fullPrivateInfo.list.add(info);
			// group chat progress info

			if (!StringUtils.isBlank(progress) && info.isMine()
					&& chatMode == 1) {
				// Group notices for the user's own file are stored under the id with "_notify" as
				// "user-text" items joined by ';'. They are added in reverse order: "a-x;b-y" adds
				// b's notice, then a's.
				String itemValue = MessengerUtils.getTransferProgress(this,
						info.getId() + "_notify");
				if (itemValue != null && !StringUtils.isBlank(itemValue)) {
					String[] notifyDetail = itemValue.split(";");
					for (int i = notifyDetail.length - 1; i >= 0; i--) {
						MessageInfo extraInfo = new MessageInfo();

						String notifyItem = notifyDetail[i];
						int index = notifyItem.indexOf("-");
						String username = notifyItem.substring(0, index);
						String value = notifyItem.substring(index + 1);
						String formatMessage = getString(
								R.string.html_format, username, value);
						extraInfo.setNotifyGroup(true);
						extraInfo.setHtmlMessage(formatMessage);
						extraInfo.setTime(new Date());
						fullPrivateInfo.list.add(extraInfo);
					}
				}

			}

			cursor.moveToNext();

			// Set after each row, so the next row's separator check compares against this one.
			lastDate = temp;
		}

		cursor.close();
		// A delayed read-status update (UpdateUnreadTask) runs loadDelayMs (200 ms) later, and only
		// if the list already holds messages.
		if (messageAdapter.messages.size() > 0) {
			uiHandler.postDelayed(new ActivityResumeRunnable(this),
					loadDelayMs);
		}
		return fullPrivateInfo;
	}

	/**
	 * Fetches the next older page of at most 20 rows, newest first, and puts each at index 0, so
	 * the list stays oldest-first. Called again for each further page.
	 */
	public void loadMessages() {
		try {
			Log.e("Start Load Message", "start");
			String userName = DubuMessengerApplication.getDataStore(this).activeUser;

			String where = "user = ? and jid=? ";
			String[] whereArgs = new String[] { userName, currentJid };
			if (chatMode == 1) {
				where = "user=? and group_chat=?";
				whereArgs = new String[] { userName, roomJid };
			} else {
				where += " and group_chat is null ";
			}

			int index = 0;
			// Separators and notices carry no stored row id, so only stored messages are counted.
			for (Object loaded : messageAdapter.messages) {
				if (((MessageInfo) loaded).getId() > 0) {
					index++;
				}
			}

			// The offset skips rows already loaded. For example, 40 stored messages give "LIMIT
			// 40,20", which returns rows 41 to 60 counted from the newest.
			Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI, null, where, whereArgs, "date desc LIMIT " + index + ",20");

			int index2 = 0;
			int _idColumn = cursor.getColumnIndex("_id");
			int dateColumn = cursor.getColumnIndex("date");
			int fromMeColumn = cursor.getColumnIndex("from_me");
			int jidColumn = cursor.getColumnIndex("jid");
			int messageColumn = cursor.getColumnIndex("message");
			int htmlMessageColumn = cursor.getColumnIndex("html_message");
			int readColumn = cursor.getColumnIndex("read");
			int pathColumn = cursor.getColumnIndex("path");
			int progressColumn = cursor.getColumnIndex("transfer_status");
			int chatTypeColumn = cursor.getColumnIndex("chat_type"); // 0,1
			int waitingColumn = cursor.getColumnIndex("waiting");
			int num_unreadColumn = cursor.getColumnIndex("num_unread");

			cursor.moveToFirst();
			Date lastDate = new Date();

			String myId = DubuMessengerApplication.getInstance().getAccountInfo().getUserName();

			// Per-call cache: keys "avatar_me" and "avatar_" plus a jid hold avatar URIs, and a
			// bare jid holds the display name, so repeated senders are resolved once.
			Map<String, String> tempNameList = new HashMap<String, String>();

			while (!cursor.isAfterLast()) {
				index2++;
				long id = cursor.getLong(_idColumn);

				long timestamp = cursor.getLong(dateColumn);
				int fromMe = cursor.getInt(fromMeColumn);
				String jid = cursor.getString(jidColumn);
				String message = cursor.getString(messageColumn);
				String html_message = cursor.getString(htmlMessageColumn);
				html_message = MessengerUtils.stripParagraphTags(html_message);
				int read = cursor.getInt(readColumn);
				int num_unread = cursor.getInt(num_unreadColumn);

				String photoUri = "";
				if (fromMe == 1) {
					if (tempNameList.containsKey("avatar_me")) {
						photoUri = tempNameList.get("avatar_me");
					} else {
						photoUri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + myId;
						tempNameList.put("avatar_me", photoUri);
					}

				} else {
					if (tempNameList.containsKey("avatar_" + jid)) {
						photoUri = tempNameList.get("avatar_" + jid);
					} else {
						photoUri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + jid;
						tempNameList.put("avatar_" + jid, photoUri);
					}
				}

				Date temp = new Date(timestamp);

				// On the first row, lastDate is the time of the current top item, so the day check
				// spans the page boundary.
				if ((messageAdapter.messages.size() > 0) && (index2 == 1)) {
					lastDate = ((MessageInfo) messageAdapter.messages.get(0)).getTime();
				}
				boolean isSameDay = DateHelper.isSameDay(temp, lastDate);

				// The separator carries the newer item's day and goes between the two rows,
				// heading the newer day's group. For example, a day-2 item followed by a day-1 row
				// gives: day-1 row, day-2 separator, day-2 item. An empty list gets no separator.
				if (!isSameDay && (messageAdapter.messages.size() > 0)) {
					MessageInfo chatSeparatorInfo = new MessageInfo();
					chatSeparatorInfo.setSeparator(true);
					chatSeparatorInfo.setTime(lastDate);
					messageAdapter.messages.add(0, chatSeparatorInfo);
				}

				String name = "";
				if (tempNameList.containsKey(jid)) {
					name = tempNameList.get(jid);
				} else {
					name = this.resolveDisplayName(jid);
					tempNameList.put(jid, name);
				}

				MessageInfo info = new MessageInfo();

				com.zalvitec.mobile.bizbean.messenger.ContactInfo contact = new com.zalvitec.mobile.bizbean.messenger.ContactInfo();

				contact.setName(name);
				contact.setEmail(jid);
				contact.setAvatar(photoUri);

				info.setContactInfo(contact);
				info.setTime(temp);
				info.setId(id);

				info.setMine(fromMe == 1 ? true : false);
				info.setMessage(message);
				info.setHtmlMessage(html_message);
				info.setNumUnread(num_unread);
				info.setDeliveryStatus(read);
				int msgType = 0;
				if (chatTypeColumn != -1) {
					msgType = cursor.getInt(chatTypeColumn);
				}

				// Image Message
				if (msgType == 1) {
					info.setShowImage(true);
					info.setPath(cursor.getString(pathColumn));
					info.setShowReceiveButtons(cursor.getInt(waitingColumn) == 1);
					info.setShowError(cursor.getInt(progressColumn) == -1);

					if (info.isMine() || (!info.isMine() && cursor.getInt(progressColumn) == 1)) {
						if (ImageUtils.isImageFile(cursor.getString(pathColumn)) && info.getPath().indexOf("/") != -1)
							info.setImage(cursor.getString(pathColumn));
					}

					String value = MessengerUtils.getTransferProgress(this, String.valueOf(id));

					if (!StringUtils.isBlank(value)) {
						// from me and group chat
						if (info.isMine() && (chatMode == 1)) {
							String[] progressInfo = value.split(",");
							List<TransferItem> progressInfoList = new ArrayList<TransferItem>();
							for (int i = 0; i < progressInfo.length; i++) {
								// parse format from either
								// account:progress:status or from account:progress
								String[] progressAndStatus = progressInfo[i].split(":");
								TransferItem item = new TransferItem();
								item.setId(progressAndStatus[0]);
								item.setUserName(resolveDisplayName(progressAndStatus[0]));
								if (progressAndStatus.length == 3) {
									item.setStatus(progressAndStatus[2]);
									item.setProgress(Float.valueOf(progressAndStatus[1]).floatValue());
								} else if (progressAndStatus.length == 2) {
									item.setProgress(Float.valueOf(progressAndStatus[1]).floatValue());
								}
								// Only members still below 1 (not complete) are kept as entries.
								if (item.getProgress() < 1) {
									progressInfoList.add(item);
								}
							}

							info.setGroupProgressInfos(progressInfoList);
							info.setShowGroupLayout(true);

						} else {
							float imgProgress = 0;
							try {
								imgProgress = Float.valueOf(value);
							} catch (Exception ex) {
								imgProgress = -1;
							}
							// A value that cannot be parsed becomes -1 and is set; values of 1 or
							// more are not set.
							if (imgProgress < 1) {
								info.setProgress(imgProgress);
							}
						}
					}
				}

				messageAdapter.messages.add(0, info);

				cursor.moveToNext();

				lastDate = temp;
			}

			cursor.close();
			// After the first setup, the selection moves to position index2, the number of stored
			// rows just added.
			if (messageList != null && listInitialized) {
				messageList.smoothScrollBy(0, 0);
				if (!listInitialized) {
					messageList.setSelection(messageAdapter.getCount());
				} else {
					messageList.setSelection(index2);
				}
			}
		} catch (Exception ex) {
			Log.e("MessengerManagerActivity", "", ex);
		}
	}

	/**
	 * Ends the pull-to-refresh indicator.
	 */
	public void completeRefresh() {
		messageList.onRefreshComplete();
	}

	/**
	 * Targets incoming rows whose msg_event_flag is 0 in this conversation; the service applies
	 * the update with the given clause.
	 */
	public void markIncomingRead() {
		String userName = DubuMessengerApplication.getDataStore(this).activeUser;

		String where = "from_me = 0 and msg_event_flag = 0 and user = ? and jid=?";
		String[] whereArgs = new String[] { userName, currentJid };
		if (chatMode == 1) {
			where = "from_me = 0 and msg_event_flag = 0 and user=? and group_chat=?";
			whereArgs = new String[] { userName, roomJid };
		}

		messageSender.markMessagesRead(where, whereArgs);

	}

	/**
	 * Sends the HTML form of the composed text, after stripping underline spans and replacing the
	 * image path prefix with a fixed token. The plain text decides whether anything is sent,
	 * because the HTML form can carry markup around whitespace. The field is cleared in every
	 * case.
	 */
	public void sendComposedMessage() {
		EditText editText = (EditText) findViewById(R.id.mess_manager_chat_edit_text);

		removeUnderlines(editText);
		String messageBody = StringUtils.trimToEmpty(Html.toHtml(editText.getText()).replaceAll("./images/editor", "ept_ea4cfbc2"));
		String messageBodyPlain = StringUtils.trimToEmpty(editText.getText().toString());
		editText.setText("");

		if (!StringUtils.isBlank(messageBodyPlain)) {
			if (chatMode == 0) {
				sendTextMessage(messageBody);
			} else {
				sendGroupMessage(messageBody);
			}
		}
	}

	private void sendTextMessage(final String messageBody) {
		messageSender.sendMessage(currentJid, messageBody);
	}

	/**
	 * Returns the room's comma-separated member list, or an empty string when no row matches or
	 * the query fails; the cursor is closed on every path.
	 */
	private String lookupChatMembers(String room) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(RosterProvider.groupsChatUri,
					null, null, new String[] { room }, null);
			return cursor.moveToFirst() ? cursor.getString(cursor
					.getColumnIndex("chat_members")) : "";
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sets up the adapter, sound settings, conversation ids, chat mode, dialogs and popup menus
	 * from the launch intent. It must run before any view or query code.
	 */
	private void initFromIntent() {
		messageAdapter = new MessageListAdapter(this);
		soundSettings = new SoundPreferences(getApplicationContext());
		Intent myIntent = getIntent();
		currentJid = myIntent.getStringExtra("jid");
		roomJid = myIntent.getStringExtra("room");

		isShareFile = myIntent.getBooleanExtra("share_file", false);
		String externalPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (isShareFile) {
			// A single shared item arrives as a Uri and several arrive as an ArrayList of Uris;
			// several paths are joined with commas into sharedFilePath.
			Object extSf = myIntent.getExtras().get(Intent.EXTRA_STREAM);
			if (extSf != null && (extSf instanceof Uri)) {

				if (!StringUtils.isBlank(getPathFromUri((Uri) extSf))) {
					sharedFilePath = getPathFromUri((Uri) extSf);
				} else {
					if (!StringUtils.isBlank(((Uri) extSf).getPath())) {
						// When no path can be resolved from the URI, its raw path is used with
						// "/sdcard" mapped to external storage, for example "/sdcard/a.jpg"
						// becomes the external directory plus "/a.jpg".
						sharedFilePath = ((Uri) extSf).getPath().replace(
								"/sdcard", externalPath);
					}
				}
			} else if (extSf != null && (extSf instanceof ArrayList)) {
				ArrayList list = (ArrayList) extSf;
				List<String> uriPathList = new ArrayList<String>();
				if (list != null) {
					for (Object obj : list) {
						if (getPathFromUri((Uri) obj) != null) {
							uriPathList.add(getPathFromUri((Uri) obj));
						} else {
							if (!StringUtils.isBlank(((Uri) obj).getPath())) {
								uriPathList.add(((Uri) obj).getPath().replace(
										"/sdcard", externalPath));
							}
						}

					}
					sharedFilePath = TextUtils.join(",",
							uriPathList.toArray());
				}
			}
		}
		chatAction = myIntent.getAction();
		firstCreateRoom = myIntent.getBooleanExtra("first_create_room", false);
		// A bare room name gets the conference suffix, so every later use sees a full room jid.
		if (roomJid != null && roomJid.indexOf("@") == -1) {
			String postfix = DubuMessengerApplication.getDataStore(this).conferenceSuffix;
			roomJid = roomJid + postfix;
		}

		if (StringUtils.isBlank(currentJid)) {
			Uri chatURI = myIntent.getData();
			if (chatURI != null) {
				currentJid = chatURI.toString();
				// Data such as "a@host/res" becomes "a@host".
				if (currentJid != null && currentJid.contains("/")) {
					currentJid = currentJid.substring(0, currentJid.indexOf("/"));
				}
			}
		}
		// remove the sender from the unread messages list
		String sender = currentJid;
		if (sender != null && sender.contains("/")) {
			sender = sender.substring(0, sender.indexOf("/"));
		}
		// The unread list is keyed by bare jid, so the resource is dropped first.
		if (GenericService.unreadMessages.containsKey(sender)) {
			GenericService.unreadMessages.remove(sender);
		}
		if (!StringUtils.isBlank(roomJid)) {
			chatMode = 1;
		} else {
			chatMode = 0;
		}
		MessengerActionListener menuListener = new MessengerActionListener(this);
		chatMenu = new CustomAlertDialog(this, menuListener);
		deleteMenu = new CustomAlertDialog(this, null, true);

		initPopupMenus();
	}

	/**
	 * Runs PendingUiTimerTask once, about 1 ms later, on the timer's thread. The finally block
	 * cancels the timer even if the task throws, so its thread does not linger.
	 */
	private void startLoadingThreads() {
		loaderThread = new Thread(new MailRefreshRunnable(this));

		final TimerTask doAsynchronousTask = new PendingUiTimerTask(this);
		final Timer timer2 = new Timer();
		timer2.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					doAsynchronousTask.run();
				} finally {
					timer2.cancel();
				}
			}
		}, 1L);
	}

	/**
	 * Finishes the chat screen: title, list and adapter, one-time removal of the loading view,
	 * sound icon, service bindings, content observer, orientation, preferences, listeners and
	 * broadcast receivers.
	 */
	final void initViews() {
		System.currentTimeMillis();
		TextView titleView = (TextView) findViewById(R.id.mess_manager_chat_title);
		if (chatMode == 1) {
			titleView.setText(getString(R.string.groupchat_title));
		} else {
			titleView.setText(resolveDisplayName(currentJid));
		}

		messageList = (PullToRefreshListView) findViewById(R.id.contact_list);

		messageList.setLockScrollWhileRefreshing(false);

		messageList.setAdapter(messageAdapter);
		messageList.smoothScrollBy(0, 0);
		// Only the first setup jumps to the end of the list.
		if (!listInitialized) {
			messageList.setSelection(messageAdapter.getCount());
		}

		if (!listInitialized) {
			if (this.loadingView != null) {
				this.loadingView.setVisibility(View.GONE);
				this.loadingView = null;
			}
			if (this.loadingAnimation != null) {
				this.loadingAnimation.stop();
				this.loadingAnimation = null;
			}
			listInitialized = true;
			hideLoadingView();
		}

		ImageView soundImage = (ImageView) findViewById(R.id.mess_manager_win_status_reminder);
		if (soundSettings.isSoundEnabled(currentJid)) {
			soundImage.setImageResource(R.drawable.sound_on);
		} else {
			soundImage.setImageResource(R.drawable.sound_off);
		}

		initDubuService();
		initXmppService();
		bindServices();
		// The content observer watches the chat provider and all URIs below it.
		getContentResolver().registerContentObserver(
				ChatProvider.CONTENT_URI, true, chatObserver);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		// A rotation of 90 or 270 degrees counts as landscape.
		isLandscape = (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180);
		preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);

		preferencesEditor = preferences.edit();
		bindViewListeners();
		contactService = new RosterDao(this);
		updateStatusIcons();

		// Six receivers for transfer progress, transfer completion, group file sends, join/leave,
		// image status and file-send notices; onDestroy unregisters all six.
		this.fileTransferReceiver = new ProgressBroadcastReceiver(this);
		this.groupFileReceiver = new GroupProgressReceiver(this);
		this.transferCompletedReceiver = new SendStatusReceiver(this);
		this.joinLeaveReceiver = new GroupMembershipReceiver(this);
		this.imageStatusReceiver = new ChatRefreshReceiver(this);
		this.sendStatusReceiver = new MessageStatusReceiver(this);

		registerReceiver(this.fileTransferReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.FILE_TRANSFER_CHANGE"));
		registerReceiver(this.transferCompletedReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.FILE_TRANSFER_COMPLETED"));
		registerReceiver(this.groupFileReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.SEND_GROUP_FILE"));
		registerReceiver(this.joinLeaveReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.JOINED_LEFT_GROUP_CHAT"));
		registerReceiver(this.imageStatusReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.UPDATE_IMAGE_STATUS"));
		registerReceiver(this.sendStatusReceiver, new IntentFilter(
				"com.zalvitec.mobile.messenger.NOTICE_SEND_FILE_STATUS"));

		System.currentTimeMillis();
	}

	/**
	 * A single MessengerChatListener handles scrolling, pull-to-refresh, long clicks, text changes
	 * and all header and composer clicks. The global layout listener on the root watches layout
	 * changes.
	 */
	private void bindViewListeners() {
		chatListener = new MessengerChatListener(this, currentJid);
		messageList.setOnScrollListener(chatListener);
		messageList.setOnRefreshListener(chatListener);

		messageList.setOnItemLongClickListener(chatListener);

		RelativeLayout emoBtn = (RelativeLayout) findViewById(R.id.mess_manager_chat_emoticon_layout);
		emoBtn.setOnClickListener(chatListener);

		RelativeLayout addBtn = (RelativeLayout) findViewById(R.id.mess_manager_chat_add_layout);
		addBtn.setOnClickListener(chatListener);

		ImageButton menuBtn = (ImageButton) findViewById(R.id.mail_list_mailbox_btn);
		menuBtn.setOnClickListener(chatListener);

		ImageButton addButton2 = (ImageButton) findViewById(R.id.mess_manager_chat_add_btn);
		addButton2.setVisibility(View.VISIBLE);

		Button sendButton2 = (Button) findViewById(R.id.mess_manager_chat_send_btn);
		sendButton2.setVisibility(View.GONE);

		DubuEditText messageEditor = (DubuEditText) findViewById(R.id.mess_manager_chat_edit_text);
		messageEditor.addTextChangedListener(chatListener);
		messageEditor.setOnClickListener(chatListener);

		ImageView quickPhotoImage = (ImageView) findViewById(R.id.mess_manager_chat_image);
		quickPhotoImage.setOnClickListener(chatListener);

		ImageButton tabMenuButton = (ImageButton) findViewById(R.id.mess_manager_show_tab_btn);
		tabMenuButton.setOnClickListener(chatListener);

		TextView titleText = (TextView) findViewById(R.id.mess_manager_chat_title);
		titleText.setOnClickListener(chatListener);

		ImageView statusReminder = (ImageView) findViewById(R.id.mess_manager_win_status_reminder);
		statusReminder.setOnClickListener(chatListener);

		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_messenger_manager);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ChatKeyboardLayoutListener(this, rootLayout, this));
	}

	/**
	 * No data is set on this intent; it pairs with chatConnection in bindServices.
	 */
	private void initDubuService() {
		serviceIntent = new Intent(this, DubuMessengerService.class);
		serviceIntent.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");

		xmppConnection = new MailServiceConnection(this);
	}

	/**
	 * Must run after chatMode, roomJid and currentJid are set, because the data URI is parsed from
	 * them.
	 */
	private void initXmppService() {
		xmppIntent = new Intent(this, DubuMessengerService.class);

		if (chatMode == 1) {
			Uri chatURI = Uri.parse(roomJid);
			xmppIntent.setData(chatURI);
		} else {
			Uri chatURI = Uri.parse(currentJid);
			xmppIntent.setData(chatURI);
		}

		xmppIntent
				.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");

		chatConnection = new ChatServiceConnection(this);

	}

	/**
	 * Called from onStop, onDestroy and before every rebind; unbinding when not bound throws
	 * IllegalArgumentException, which is only logged here.
	 */
	private void unbindServices() {
		try {
			unbindService(chatConnection);
			unbindService(xmppConnection);
		} catch (IllegalArgumentException e) {
			Log.e("MessengerManagerActivity", "Service wasn't bound!");
		}
	}

	/**
	 * Reads the contact's status mode and message, and only when exactly one roster row matches.
	 */
	final void loadContactStatus() {
		Cursor cursor = getContentResolver().query(RosterProvider.rosterUri,
				STATUS_COLUMNS, "jid = ?",
				new String[] { currentJid }, null);
		int modeIndex = cursor.getColumnIndex("status_mode");
		int messageIndex = cursor.getColumnIndex("status_message");

		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			cursor.getInt(modeIndex);
			cursor.getString(messageIndex);
		}
		cursor.close();
	}

	private void bindServices() {
		// xmppIntent carries the conversation as data: the room jid in group mode, otherwise the
		// contact jid. With data the service returns the chat binder (MailServiceConnection),
		// without it the roster binder (ChatServiceConnection).
		bindService(xmppIntent, xmppConnection, BIND_AUTO_CREATE);
		bindService(serviceIntent, chatConnection, BIND_AUTO_CREATE);
	}

	/**
	 * The sliding menu setup runs on the UI thread.
	 */
	private void hideLoadingView() {
		this.runOnUiThread(new SlidingMenuSetupTask(this));
	}

	/**
	 * Refreshes read counters of the user's own messages in the list from the provider. At most as
	 * many rows as the list holds are read, newest first: 30 list items give "LIMIT 0,30". The
	 * search runs from the end of the list, where newer messages sit.
	 */
	final void updateReadStatus() {
		String userName = DubuMessengerApplication.getDataStore(this).activeUser;

		String where = "from_me = 1 and user = ? and jid=?";
		String[] whereArgs = new String[] { userName, currentJid };
		if (chatMode == 1) {
			where = "from_me = 1 and user=? and group_chat=?";
			whereArgs = new String[] { userName, roomJid };
		}
		String sortOrder = "date desc LIMIT 0," + messageAdapter.messages.size();
		Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { "_id", "num_unread", "read" },
				where, whereArgs, sortOrder);

		int _idColumn = cursor.getColumnIndex("_id");
		int num_unreadColumn = cursor.getColumnIndex("num_unread");
		int readColumn = cursor.getColumnIndex("read");

		cursor.moveToFirst();

		List<MessageInfo> tempList = messageAdapter.messages;

		while (!cursor.isAfterLast()) {
			long id = cursor.getLong(_idColumn);
			int num_unread = cursor.getInt(num_unreadColumn);
			int read = cursor.getInt(readColumn);

			for (int i = tempList.size() - 1; i >= 0; i--) {
				MessageInfo existInfo = tempList.get(i);
				if (existInfo.getId() == id) {
					existInfo.setNumUnread(num_unread);
					existInfo.setDeliveryStatus(read);
					break;
				}
			}

			cursor.moveToNext();
		}

		cursor.close();
	}

	/**
	 * Builds portrait and landscape emoticon panels in one popup view. The popup is not focusable,
	 * so the edit text keeps input.
	 */
	public void initEmoticonPopup() {
		emoticonScroll = (ScrollView) findViewById(R.id.messenger_compose_emoticon_content);

		emoticonView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emoticon_popup, null);

		LinearLayout container = (LinearLayout) emoticonView.findViewById(R.id.emoticon_ctn_linearlayout);
		LinearLayout containerLandScape = (LinearLayout) emoticonView.findViewById(R.id.emoticon_ctn_linearlayout_landscape);

		new EmoticonPanel(this, container);
		new EmoticonPanel(this, containerLandScape);

		emoticonPopup = new PopupWindow(emoticonView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		emoticonPopup.setContentView(emoticonView);
	}

	/**
	 * Sizes the panel to the keyboard height for the current orientation minus keyboardOffset. For
	 * example, 800 minus 50 gives 750 for the panel, the popup and the placeholder scroll view,
	 * which keeps the chat area the same height as with the keyboard open.
	 */
	public void showEmoticonPopup() {

		if (!emoticonPopupReady) {
			initEmoticonPopup();
			emoticonPopupReady = true;
		}

		LinearLayout emoticLayout = (LinearLayout) emoticonView.findViewById(R.id.emoticon_popup);

		ScrollView emoticonScrollView = (ScrollView) emoticonView.findViewById(R.id.emoticon_scrollview);
		ScrollView emoticonScrollViewLand = (ScrollView) emoticonView.findViewById(R.id.emoticon_scrollview_landscape);
		int tempHeight = 0;
		if (isLandscape) {
			// An unknown height is read from preferences under that exact key.
			if (landscapeKeyboardHeight <= 0) {
				landscapeKeyboardHeight = preferences.getInt("landcape_keyboard_size", 0);
			}
			tempHeight = landscapeKeyboardHeight;
			emoticonScrollView.setVisibility(View.GONE);
			emoticonScrollViewLand.setVisibility(View.VISIBLE);
		} else {
			if (portraitKeyboardHeight <= 0) {
				portraitKeyboardHeight = preferences.getInt("portrait_keyboard_sise", 0);
			}
			tempHeight = portraitKeyboardHeight;
			emoticonScrollView.setVisibility(View.VISIBLE);
			emoticonScrollViewLand.setVisibility(View.GONE);
		}

		emoticLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (tempHeight - keyboardOffset)));
		emoticonPopup.setHeight((tempHeight - keyboardOffset));
		ViewGroup.LayoutParams emLayoutParams = emoticonScroll.getLayoutParams();
		emLayoutParams.height = tempHeight - keyboardOffset;

		emoticonScroll.setLayoutParams(emLayoutParams);

		final LinearLayout layout = (LinearLayout) findViewById(R.id.activity_messenger_manager);

		emoticonPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

		emoticonScroll.setVisibility(View.VISIBLE);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// If the list was at its last row, it is kept pinned to the bottom as the layout shrinks;
		// the mode then returns to normal.
		if (messageList.getLastVisiblePosition() == messageList.getCount() - 1) {
			messageList
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			messageList.setSelection(messageList.getCount());
		}

		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

	}

	/**
	 * Closing also hides the placeholder and keyboard, stops transcript scrolling and restores
	 * resize mode.
	 */
	public void toggleEmoticonPopup() {
		if (emoticonPopup != null && emoticonPopup.isShowing()) {

			emoticonScroll.setVisibility(View.GONE);
			messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			KeyboardUtils.hideKeyboard(MessengerManagerActivity.this);
			emoticonPopup.dismiss();
		} else {
			showEmoticonPopup();
		}

	}

	public void dismissEmoticons() {
		if (emoticonPopup != null) {
			emoticonPopup.dismiss();
		}
	}

	/**
	 * Hides the keyboard always, and the panel only if it was ever built.
	 */
	public void hideEmoticonPopup() {
		KeyboardUtils.hideKeyboard(MessengerManagerActivity.this);
		if (emoticonView != null) {
			emoticonScroll.setVisibility(View.GONE);
			if (emoticonPopup != null && emoticonPopup.isShowing()) {
				emoticonPopup.dismiss();
			}
		}
	}

	/**
	 * The confirmation is handled by chatMenu's listener, which can read R.id.tab_exit from
	 * chatMenuSelection.
	 */
	public void showExitDialog() {
		if (chatMenu != null) {
			chatMenu.setContent(getString(R.string.dialog_delete_content));
			chatMenu.setTitle(getString(R.string.tab_exit));
			chatMenu.show();
			chatMenuSelection = R.id.tab_exit;
		}
	}

	/**
	 * Cancels the transfer for selectedMessage, which must be set: direction 0 for the user's own
	 * message, 1 for an incoming one. It targets the room in group mode and the contact's full jid
	 * otherwise, then removes the message from the list and the provider.
	 */
	public void deleteMessage() {
		if (chatMode == 1) {
			messageSender.cancelTransfer(selectedMessage.getId(),
					(selectedMessage.isMine() ? 0 : 1), roomJid, "");
		} else {
			messageSender.cancelTransfer(selectedMessage.getId(), selectedMessage
							.isMine() ? 0 : 1, "", currentJid + "/"
							+ getPresenceType(currentJid));
		}
		messageAdapter.messages.remove(selectedMessage);
		messageAdapter.notifyDataSetChanged();

		Uri deleteUri = ChatProvider.CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(selectedMessage.getId())).build();
		getContentResolver().delete(deleteUri, null, null);
	}

	public void exitChat() {
		// Leaving a room leaves it on the server (as deleting the conversation from the list does),
		// then removes the room row and every message of the room. A single chat removes every
		// message stored for the contact.
		if (chatMode == 1) {
			clearRoomState();
			messageSender.leaveRoom(roomJid, currentJid);
			getContentResolver()
					.delete(RosterProvider.groupsChatUri,
							"room_id=?",
							new String[] { roomJid });
			getContentResolver()
					.delete(ChatProvider.CONTENT_URI,
							"group_chat=?",
							new String[] { roomJid });
		} else {
			getContentResolver().delete(ChatProvider.CONTENT_URI,
					"jid=?",
					new String[] { currentJid });

		}
		// Runs the same exit path as the back key, so the screen closes once its data is gone.
		onBackPressed();
	}

}
