/*
 * Runs the main mail screen: a message list (MailListController) and a folder navigator
 * (MailBoxListController) behind a left SlidingMenu, plus bindings to DubuMessengerService.
 * onCreate creates the services and controllers, builds two service intents and connections, binds
 * both, registers for GCM, and then shows either the splash layout or the main layout and starts a
 * LoadDataTask. onResume and onPause form a pair: they set and clear the application's current
 * activity, the static resumed flag and the roster ContentObserver. onResume also checks
 * DubuApplication.reloadFlags. The back key closes the menu, leaves edit mode, or exits in two
 * steps. finish and the final back press unbind the services and clear cached bitmaps.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.adapter.MailEditListAdapter;
import com.zalvitec.mobile.messenger.AppState;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.XmppRosterAdapter;
import com.zalvitec.mobile.messenger.XmppRosterCallbackStub;
import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.data.DataStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailListService;
import com.zalvitec.mobile.mail.action.LogoutTask;
import com.zalvitec.mobile.mail.action.MailManagerHandler;
import com.zalvitec.mobile.utils.BadgeUtils;
import com.zalvitec.mobile.utils.ToastUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

public class MailManagerActivity extends BaseActivity {

    public static boolean sStarted = false;

    /**
     * Static, so it is shared by all instances. It is true from onResume until onPause.
     */
    public static boolean resumed = false;

    /**
     * SQL condition that excludes rows whose status_mode equals the ordinal of
     * PresenceMode.offline.
     */
    final static String OFFLINE_FILTER = "status_mode != "
            + PresenceMode.offline.ordinal();

    /**
     * Correlated subquery that counts the rows in the same roster_group as the outer row, aliased
     * main_result, that pass OFFLINE_FILTER.
     */
    private final static String MEMBER_COUNT_QUERY = "SELECT COUNT() FROM roster"
            + " inner_query WHERE inner_query.roster_group = main_result.roster_group"
            + " AND inner_query." + OFFLINE_FILTER;

    private final static String[] GROUP_PROJECTION = new String[] { "_id",
        "roster_group"};

    /**
     * The members column is built as "online/total", so a group with 3 of its 5 rows online yields
     * "3/5".
     */
    private final static String[] GROUP_MEMBERS_PROJECTION = new String[] {
            "_id", "roster_group",
            "(" + MEMBER_COUNT_QUERY + ") || '/' || (SELECT COUNT() FROM roster"
                    + " inner_query WHERE inner_query.roster_group"
                    + " = main_result.roster_group) AS members" };

    /**
     * Mapped by position onto GROUP_CURSOR_TO: roster_group goes to R.id.groupname and members
     * goes to R.id.members.
     */
    final static String[] GROUP_CURSOR_FROM = { "roster_group",
            "members" };

    final static int[] GROUP_CURSOR_TO = { R.id.groupname, R.id.members };

    final static String[] ROSTER_PROJECTION = {

    "_id", "jid", "user_comp_name",
    "user_personal_name", "status_mode", "status_message"};

    private final Context context = this;
    /**
     * Set by the first back press. A second press while it is still true logs out or exits.
     */
    public boolean exitPending = false;
    private Handler exitHandler = null;
    private AccountInfo account = null;
	/**
	 * Starts at 1, the value given to the date row in initSortPopup.
	 */
	private int sortMode = 1;
	// Application.
	private DubuApplication app;
	// Menu.
	private SlidingMenu slidingMenu;
	// Popup.
    private CustomPopupDialog sortPopup;
    private RelativeLayout moveLayout;
    private RelativeLayout actionBarLayout;
    public MailBoxListController folderNavigator;
    public MailListController mailListController;
    private LoadDataTask loadTask;
    // Data access objects.
    private DataStore settingsStore;
    private MailListService messageService;
    private FolderService folderService;
    private AccountStore accountStore;

	private ServiceConnection messengerServiceConnection;
	private Intent messengerServiceIntent;
	XmppRosterAdapter connectionHandler;
	ChatSessionManager messageSender;

    private Intent mainServiceIntent;
    private ServiceConnection mainServiceConnection;

    XmppRosterCallbackStub folderListener;

    boolean pendingSync;

    private RosterAdapter contactObserver;

    Handler handler = new Handler();

    private HashMap dataMap = new HashMap<>();

    /**
     * Configures a left-side sliding menu that can be dragged open from anywhere on the screen.
     * Its offset comes from a dimension resource, and it is attached over the activity's content.
     * folderNavigator is used at the end, so it must already have been created in onCreate.
     */
    final void initMainUi() {

		setupMenuBar();
		initSortPopup();
		// Init handler.
		this.exitHandler = new MailManagerHandler(this);
		// SlidingMenu.
		this.slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.mail_manager_menu_slide);
		// create menu listeners
		slidingMenu.setOnCloseListener(new MenuClosedListener(this));
		slidingMenu.setOnOpenListener(new MenuOpenedListener(this));
		// retrieve the default display
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		moveLayout = (RelativeLayout)findViewById(R.id.layoutToMove);
		actionBarLayout = (RelativeLayout)findViewById(R.id.actionBar);
		// Header.
		this.fullNameView = (TextView) findViewById(R.id.mail_box_menu_info_name);
	    this.userNameView = (TextView) findViewById(R.id.mail_box_menu_info_mail);
	    // This runs after both header views are looked up; showAccountInfo skips any view that is
	    // still null.
	    showAccountInfo();
	    // Tab navigator.
	    this.folderNavigator.updateTabVisibility();
	}

	private void showAccountInfo() {
		// Nothing is shown until app is set in onCreate. Once app exists, getAccountInfo is
		// dereferenced without a null check.
		if (this.app != null) {
			this.account = this.app.getAccountInfo();
		    if (this.fullNameView != null) {
		    	this.fullNameView.setText(this.account.getFullName());
		    }
		    if (this.userNameView != null) {
		    	this.userNameView.setText(this.account.getUserName());
		    }
		}
	}

	private void initMessengerServiceIntent() {
        Log.i("DubuMessenger.ManagerActivity", "called startXMPPService()");
        this.messengerServiceIntent = new Intent(this, DubuMessengerService.class);
        this.messengerServiceIntent.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");
        this.messengerServiceConnection = new ManagerServiceConnection(this);
    }

	/**
	 * Both unbind calls share one try, so if the first throws, the second is not attempted. An
	 * IllegalArgumentException is logged as "Service wasn't bound!".
	 */
	private void unbindServices() {
        try {
            this.unbindService(this.mainServiceConnection);
            this.unbindService(this.messengerServiceConnection);
        } catch (IllegalArgumentException e) {
        	Log.e("DubuMessenger.ManagerActivity",
                    "Service wasn't bound!");
        } catch (Exception e) {
        	Log.e("DubuMessenger.ManagerActivity",
                    "unbindXMPPService", e);
        }
    }
    /**
     * BIND_AUTO_CREATE starts DubuMessengerService if it is not running. Both intents and
     * connections must be built first, which onCreate does before calling this.
     */
    private void bindServices() {
        this.bindService(mainServiceIntent, this.mainServiceConnection, BIND_AUTO_CREATE);
        this.bindService(this.messengerServiceIntent, this.messengerServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Created with the activity. It is registered on RosterProvider.rosterUri in onResume and
     * unregistered in onPause.
     */
    private ContentObserver rosterObserver = new RosterObserver(this);

    private void initContactObserver() {
    	this.contactObserver = new RosterAdapter(this, MailManagerActivity.this);
	}

    private void initNotifier() {
        this.folderListener = new ConnectionStatusCallback(this);
    }

    /**
     * Each row uses the check-row layout and carries an Integer: date 1, from 2, subject 3, unread
     * 4, star 5, attachment 7.
     */
    private void initSortPopup() {
    	sortPopup = new CustomPopupDialog(
				MailManagerActivity.this,
				R.drawable.search_sort_btn,
				getResources().getString(R.string.search_context_menu_title_change_align),
				Integer.valueOf(1));
		// Sort order.
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_date), R.id.popup_align_date, R.layout.mail_custom_popup_row_check, Integer.valueOf(1), true);
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_from), R.id.popup_align_from, R.layout.mail_custom_popup_row_check, Integer.valueOf(2), true);
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_subject), R.id.popup_align_subject, R.layout.mail_custom_popup_row_check, Integer.valueOf(3), true);
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_unread_mail), R.id.popup_align_unread, R.layout.mail_custom_popup_row_check, Integer.valueOf(4), true);
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_star), R.id.popup_align_star, R.layout.mail_custom_popup_row_check, Integer.valueOf(5), true);
		sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_attached_mail), R.id.popup_align_attached, R.layout.mail_custom_popup_row_check, Integer.valueOf(7), true);
    }

	public void refreshOnUi(FolderInfo folder) {
		// Posts EmptyRunnable to the main thread, so callers on background threads can use it.
		runOnUiThread(new EmptyRunnable(this));
	}

	public void removeFolder(FolderInfo folder) {
		// The navigator is updated before the list is refreshed.
		this.folderNavigator.onFolderUpdated(folder);
		this.mailListController.refreshFolder();
	}

	public void setSortMode(int sortMode) {
		// The controller's sort mode is set first, then the stored copy is updated.
		this.mailListController.setSortMode(sortMode);
		this.sortMode = sortMode;
	}

	public void addFolder(FolderInfo folder) {
		this.folderNavigator.onFolderSelected(folder);
		refreshOnUi(folder);
	}

	/**
	 * Replaces the folder's name in place. Type codes 1–5 and 9 get localized system names, for
	 * example type 4 gets the trash string. Any other type keeps its own name.
	 */
	public void localizeFolderName(FolderInfo folder) {
		Resources res = getResources();
		String name = null;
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
			break;
		}
		folder.setName(name);
	}

	private Display display;
	private TextView fullNameView;
	private TextView userNameView;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Writes the global AppState.state before normal dispatch: 4 on press, 2 while moving, 1
		// on release or cancel. Other actions leave it unchanged.
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	AppState.state = 4;
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	AppState.state = 1;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	AppState.state = 2;
	        	break;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void finish() {
		// Services are unbound and bitmaps cleared before the activity finishes.
		stopServices();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 both expect a folder under "folderCheck". The request code is
		// passed on so moveMessages can tell the two cases apart.
		if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
			FolderInfo folder = (FolderInfo) data.getSerializableExtra("folderCheck");
			if (folder != null) {
				this.mailListController.moveMessages(folder, requestCode);
			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back does nothing while the splash layout is showing, because the main layout's root
			// id is then absent.
			if (findViewById(R.id.activity_mail_manager) != null) { // Normal layout.
				if (this.slidingMenu != null && this.slidingMenu.isMenuShowing()) { // Menu is opened.
					this.slidingMenu.toggle();
				} else if (this.mailListController != null && this.mailListController.getAdapter() instanceof MailEditListAdapter) {
					// In edit mode.
					this.mailListController.switchEditMode("MailListAdapter");
				} else {
					if (!this.exitPending) { // Not exiting.
						this.exitPending = true;
						ToastUtils.showToast(this,
								getString(R.string.msg_alert_back_to_exit));
						// Message 2 is delivered to MailManagerHandler after 2000 ms.
						this.exitHandler.sendEmptyMessageDelayed(2, 2000);
					} else {
						SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
			            // When auto login is off, the session is logged out, which also clears
			            // every "myPref" entry. In both cases the app returns to LoginActivity
			            // with "exit" set and the back stack above it cleared.
			            boolean autoLogin = settings.getBoolean("autoLogin", false);
			            if (!autoLogin) { // Not auto login.
			            	doLogout();
			            }
			            // Login back.
						Intent it = new Intent(this, LoginActivity.class);
						it.putExtra("exit", true);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						// Services are stopped only after the login screen has been started.
						stopServices();
					}
				}
			}
		} catch (Exception ex) {
			Log.e("DubuMessenger.ManagerActivity", "", ex);
			// Login back.
			Intent it = new Intent(this, LoginActivity.class);
			it.putExtra("exit", true);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application must know this activity before the controllers are built. The three data
		// services share the inherited currentJid and dbName.
		this.app = (DubuApplication) getApplication();
		this.app.setCurrentActivity(this);
		this.settingsStore = DubuMessengerApplication.getDataStore(this);
		this.settingsStore = new DataStore(PreferenceManager.getDefaultSharedPreferences(this));
		this.messageService = new MailListService(this, currentJid, dbName);
		this.folderService = new FolderService(this, currentJid, dbName);
		this.accountStore = new AccountStore(this, currentJid, dbName);
		this.mailListController = new MailListController(this, getApplicationContext());
		this.mailListController.setMessageService(this.messageService);
		this.mailListController.setFolderService(this.folderService);
		this.folderNavigator = new MailBoxListController(this);
		this.folderNavigator.setFolderService(this.folderService);

        // Intents and connections are built before bindServices, which needs them.
        initMessengerServiceIntent();
        initMainService();
        initNotifier();
        initContactObserver();
        bindServices();
        onSetup();

        try {
            // A GCM registration failure is only logged and does not stop start-up.
            registerGcm();
        } catch (Exception e2) {
            Log.e("DubuMessenger.ManagerActivity", "", e2);
        }

		Intent lastIntent = getIntent();

		// Without the "noHistory" action the splash layout is shown first. Either way a load task
		// is started, but only the second branch wraps a failure in MailException.
		if (!"noHistory".equals(lastIntent.getAction())) {
		    setContentView(R.layout.dubu_mail_splash);
		    startLoadTask();
		} else {
			setContentView(R.layout.activity_mail_manager);
		    try {
		    	startLoadTask();
			} catch (Exception ex) {
				Log.e("Dubu Mail List", "",
						ex);
				throw new MailException(
						"onCreate", ex);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_list, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// clearCurrentActivity leaves the application's reference alone if another activity has
		// already replaced this one.
		clearCurrentActivity();
		// The observer is registered in onResume and unregistered in onPause; the calls in onStop
		// and here are then no-ops.
		getContentResolver().unregisterContentObserver(rosterObserver);

		if(this.mailListController != null){
			this.mailListController.cleanup();
		}
		super.onDestroy();
        // Services are unbound after super.onDestroy. A running load task is then cancelled with
        // interruption and dropped.
        unbindServices();
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
	}

	/**
     * Menu selection.
     */
	@Override
	public boolean onOptionsItemSelected(
			MenuItem menuItem) {
			// Any menu selection first closes the sliding menu. Only the settings item is handled,
			// and the method returns true for every item.
			if (this.slidingMenu.isMenuShowing()) {
				this.slidingMenu.toggle();
			}
			switch (menuItem.getItemId()) {
			case R.id.mail_list_menu_settings:
				SettingsActivity.start(this);
				overridePendingTransition(R.anim.slide_in_up, R.anim.splash_fade_hold);
				break;
			}
        return true;
    }

    @Override
    public void onPause() {
    	clearCurrentActivity();
        MailManagerActivity.resumed = false;
        getContentResolver().unregisterContentObserver(this.rosterObserver);

        super.onPause();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    }

	@Override
	public void onResume() {
		super.onResume();
        MailManagerActivity.resumed = true;
        // Registers this activity again as current, because onPause cleared it.
        this.app.setCurrentActivity(this);

		getContentResolver().registerContentObserver(RosterProvider.rosterUri, true, this.rosterObserver);

		try {
			// Bit 1 of reloadFlags asks for a reload, and bit 0 suppresses it. For example, 2
			// shows the splash and reloads, while 3 does neither. Both cases reset the value to 0.
			if ((DubuApplication.reloadFlags & ((1 << 1))) == 2) {
				if ((DubuApplication.reloadFlags & ((1 << 0))) != 1) {
					setContentView(R.layout.dubu_mail_splash);
					if (this.loadTask != null) {
						this.loadTask.cancel(true);
					}
					this.loadTask = new LoadDataTask(this);
					this.loadTask.executeCompat((Object[]) null);
		    	}
				// Clear the flags.
				DubuApplication.reloadFlags = 0;
			} else {
				// Without the reload bit, a load starts only while the main layout is absent, for
				// example while the splash is still shown. startLoadTask does not restart a task
				// that is running.
				if (findViewById(R.id.activity_mail_manager) == null) {
					startLoadTask();
				}
			}
			if (this.mailListController != null) {
				// The list controller's observers are registered again on every resume. Exceptions
				// in this block are logged but not rethrown.
				this.mailListController.registerObservers();
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", ex.getMessage(),
					ex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.getContentResolver().unregisterContentObserver(this.rosterObserver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// While the static rate list is expanded, a touch collapses it and is consumed instead of
		// being passed to the superclass.
		if (MailListController.rateListExpanded) {
			this.mailListController.toggleRateList();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void openCloseMenu() {
		// Shows the actionBarListApps view inside the menu and sets the arrow image before
		// toggling. The View overload below only toggles.
		slidingMenu.findViewById(R.id.actionBarListApps).setVisibility(View.VISIBLE);
		((ImageView)slidingMenu.findViewById(R.id.menubar_arrow_img))
			.setImageResource(R.drawable.top_arrowup);
		slidingMenu.toggle();
	}

	public void openCloseMenu(View view) {
		slidingMenu.toggle();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void openSettings() {
		this.slidingMenu.toggle();
		SettingsActivity.start(this);
		overridePendingTransition(R.anim.slide_in_up, R.anim.splash_fade_hold);
	}

	public MailListController getListController() {
		return this.mailListController;
	}

	public MailBoxListController getFolderNavigator() {
		return this.folderNavigator;
	}

	public void notifyChatChanged() {
		if (this.messageSender != null) {
			// Requires mailListController.selectedMessage to be non-null whenever messageSender
			// exists.
			this.messageSender.leaveRoom(this.mailListController.selectedMessage.getChatKey(),
                    this.mailListController.selectedMessage.getMesId());
		}
	}

	public void toggleActionBar() {
		// When the menu is open, the mailbox button is shown and the list button is hidden; when
		// it is closed, the reverse.
		if (isMenuOpen()) {
			showMailboxButton();
		} else {
			showListButton();
		}
	}

	public boolean isMenuOpen() {
		return slidingMenu.isMenuShowing();
	}

	public void showListButton() {
		ImageButton listMsgBtn = (ImageButton) findViewById(R.id.mail_listmsg_btn);
		listMsgBtn.setVisibility(View.VISIBLE);

		ImageButton mailboxBtn = (ImageButton) findViewById(R.id.mail_list_mailbox_btn);
		mailboxBtn.setVisibility(View.GONE);
	}

	public void showMailboxButton() {
		ImageButton listMsgBtn = (ImageButton) findViewById(R.id.mail_listmsg_btn);
		listMsgBtn.setVisibility(View.GONE);

		ImageButton mailboxBtn = (ImageButton) findViewById(R.id.mail_list_mailbox_btn);
		mailboxBtn.setVisibility(View.VISIBLE);
	}

	private void initMainService() {
        Log.i("DubuMessenger.ManagerActivity", "called startXMPPService()");
        this.mainServiceIntent = new Intent(this, DubuMessengerService.class);
        // The data Uri makes this intent unequal under Intent.filterEquals to the messenger
        // intent, which has the same component and action.
        Uri uri = Uri.parse("url");
        mainServiceIntent.setData(uri);
        this.mainServiceIntent.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");
        this.mainServiceConnection = new SessionServiceConnection(this);
    }
 private void stopServices() {
	 unbindServices();
	 // Unbinds first, then clears the bitmap cache with argument 3.
	 BitmapCache.clearBitmaps(3);
 }
 boolean loggedIn = false;
 private void startLoadTask() {
	 // An AsyncTask can execute only once, so a new task is created when there is none or the last
	 // one finished. A pending task is executed. A running task is left alone, so a second call
	 // during a load does nothing.
	 if (this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
		 this.loadTask = new LoadDataTask(this);
	 }
	 if (this.loadTask.getStatus() == AsyncTask.Status.PENDING) {
		 this.loadTask.executeCompat((Object[]) null);
	 }
 }

 private void clearCurrentActivity() {

	 Activity activity = this.app.getCurrentActivity();
	 // The reference is cleared only if it still points to this instance, so a newer activity's
	 // registration survives.
	 if (activity != null && activity.equals(this)) {
		 this.app.setCurrentActivity((Activity) null);
	 }
 }

 private void doLogout() {
	 try {
		 // Clears every "myPref" entry, including autoLogin, before resetting the badge to 0,
		 // deactivating the account, starting a LogoutTask and stopping all services. Failures are
		 // rethrown as MailException.
		 SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.clear();
		 editor.commit();
		 if (this.app != null) {
			 BadgeUtils.updateBadge(this.app, 0);
			 this.accountStore.deactivateAccount(this.app.getAccountInfo());
			 LogoutTask task = new LogoutTask(this, this.app.getAccountInfo());
			 task.executeCompat(new String[0]);
		 }
		 this.app.stopAllServices();
	 } catch (Exception ex) {
		 Log.e("Dubu Mail List", "",
				 ex);
		 throw new MailException(
				 "doLogout", ex);
	 }
 }

 // Queries the connection state; the result is not used.
 void updateRosterMode(boolean force) {
    if ((this.connectionHandler == null || this.connectionHandler.isConnected()
            || this.connectionHandler.getLocalJid() == null) && this.connectionHandler != null) {
        this.connectionHandler.isConnected();
	}
 }
}
