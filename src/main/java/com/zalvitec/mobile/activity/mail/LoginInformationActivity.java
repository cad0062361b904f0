/*
 * Shows either a version-information screen or a list of the user's mail accounts, depending on
 * the "cmd" extra, and lets the user switch, remove or log out of accounts. The account list is
 * built from the application's current account plus the "addedAccount" entry in the "myPref"
 * preferences, and every row and button reports back through one shared LoginSettingsListener.
 * Switching goes through login, which looks the account up in AccountStore, loads its mail
 * settings, rewrites the preferences, updates the application cache and DataStore, and asks
 * DubuMessengerService to reconnect. Logging out either moves to the next listed account or clears
 * the session and returns to LoginActivity.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.action.LoginSettingsListener;
import com.zalvitec.mobile.mail.action.LogoutTask;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.DataStore;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.mobile.utils.StatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class LoginInformationActivity extends BaseActivity {
	private static final String TAG = LoginInformationActivity.class.getName();
	/**
	 * Click handler shared by every account row, each row's logout control and the screen buttons;
	 * it must exist before initAccountList and bindEvents attach it.
	 */
	private LoginSettingsListener clickListener;
	private AccountStore accountService;
	private MailSettingsService mailSettingsService;
	/**
	 * Value of the "cmd" intent extra, or -1 when absent; 2 selects the version screen, and
	 * logoutAndClearPreferences reads it again to decide what the main button does.
	 */
	private int requestCmd;
	/**
	 * Container of the account rows; its child order is the display order, and the logout code
	 * counts its children to decide whether another account can take over.
	 */
	private LinearLayout accountList;
	private ServiceConnection accountServiceConnection;
	/**
	 * Checkbox of the row for the account now logged in; onAccountClick unchecks it before
	 * pointing it at the newly chosen row, so at most one row stays checked.
	 */
	private CheckBox selectedCheckBox;
		
	/** 
	 * Save login information to shared preference
	 * */
	private void saveLoginPreferences(AccountInfo oldAccountInfo, AccountInfo newAccountInfo, MailSettingsInfo settingInfo) {
		try {
			SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
			
			SharedPreferences.Editor prefsPrivateEditor = settings.edit();
			boolean autoLogin = settings.getBoolean("autoLogin", true);
			
			//0.Save account added previously
			String addedAccount = settings.getString("addedAccount", "");
			
			// "addedAccount" is a ';'-joined list of Base64 entries, each decoding to
			// "userName;fullName"; when it is blank nothing is rewritten here, so the old account
			// is not recorded.
			if (!StringUtils.isBlank(addedAccount)) {
				String[] addedAccountArr = addedAccount.split(";");
				
				if (addedAccountArr != null && addedAccountArr.length > 0) {
					String decoded = "";
					String[] temp;
					
					//-Remove the account that is going to login if it is in list before
					for (int i = 0; i < addedAccountArr.length; i++) {
						// Each entry is decoded so its user name can be compared; Base64 output
						// never contains ';', which is why splitting the stored string on ';'
						// yields whole entries.
						decoded = new String(Base64.decode(addedAccountArr[i], Base64.DEFAULT), "UTF-8");
						temp = decoded.split(";");
						if (temp.length == 2 && temp[0].equals(newAccountInfo.getUserName())) {
							// Only the first entry for the incoming user is removed (break); this
							// keeps the account being logged in out of the "other accounts" list.
							addedAccountArr = (String[]) ArrayUtils.remove(addedAccountArr, i);
							break;
						}
					}					
					
					//-Add old account now
					if (oldAccountInfo != null) {
						// The previous account is encoded the same way and placed first, e.g.
						// "o@x;O" becomes one Base64 entry E, so an old list "A;B" with A dropped
						// ends up as "E;B".
						addedAccount = new StringBuilder(String.valueOf(oldAccountInfo.getUserName())).append(";").append(oldAccountInfo.getFullName()).toString();
						addedAccount = new String(Base64.encode(addedAccount.getBytes(), Base64.DEFAULT), "UTF-8");
					} else {
						addedAccount = "";
					}
					
					//-Build addedAccount again  
					if (addedAccountArr.length > 0) {
						// When oldAccountInfo is null, addedAccount is "" here, so the result
						// starts with ';' and the split in initAccountList yields an empty first
						// element that fails the two-part check.
						addedAccount = new StringBuilder(addedAccount).append(";").append(StringUtils.join(addedAccountArr, ';')).toString();
					}
				}
				
				// Written even when every entry was removed and no old account was given, leaving
				// an empty list.
				prefsPrivateEditor.putString("addedAccount", addedAccount);
			} 
			
			//1. Set login info 
			prefsPrivateEditor.putString("login_account", newAccountInfo.getUserName());
			prefsPrivateEditor.putString("login_password", newAccountInfo.getPassword());
			
			//2. Set login cache data
			if (autoLogin) {				
				// Session and settings cache are stored only with auto-login enabled, which
				// defaults to true when the key has never been set.
				prefsPrivateEditor.putString("sessionId", newAccountInfo.getSessionId());
				prefsPrivateEditor.putString("fullName", newAccountInfo.getFullName());				
				prefsPrivateEditor.putInt("accountId", newAccountInfo.getAccountId());
				prefsPrivateEditor.putInt("domainId", newAccountInfo.getDomainId());
				prefsPrivateEditor.putLong("lastLogin", System.currentTimeMillis());
				if (settingInfo != null) {
					prefsPrivateEditor.putInt("font_size", settingInfo.getFontSize());
					prefsPrivateEditor.putLong("default_folder", settingInfo.getDefaultFolder());
					prefsPrivateEditor.putInt("notification", settingInfo.getNotification());
					prefsPrivateEditor.putInt("sync_mail_box", settingInfo.getSyncMailBox());
					prefsPrivateEditor.putInt("signature", settingInfo.getSignature());
					prefsPrivateEditor.putLong("used_storage", settingInfo.getUsedStorage());
					prefsPrivateEditor.putString("date_format", settingInfo.getDateFormat());
					prefsPrivateEditor.putString("shortFormat", settingInfo.getShortFormat());
					prefsPrivateEditor.putString("hourFormat", settingInfo.getHourFormat());
					prefsPrivateEditor.putInt("preview", settingInfo.getPreview());
					prefsPrivateEditor.putString("signature_content", settingInfo.getDefaultSignatureContent());
				}
			}
			
			//3. Commit changes			
			prefsPrivateEditor.commit();
			
			SharedPreferences prefsPrivateLocalContact = getSharedPreferences("contactPref", MODE_PRIVATE);
			String email = prefsPrivateLocalContact.getString("lastEmail", "");		
			SharedPreferences.Editor prefsPrivateEditorContact = prefsPrivateLocalContact.edit();
			// The separate "contactPref" store is wiped whenever the logged-in user differs from
			// the last one recorded, so cached contacts never carry over between accounts.
			if (StringUtils.isBlank(email) || !email.equals(newAccountInfo.getUserName())) {
				prefsPrivateEditorContact.clear();			
				prefsPrivateEditorContact.putString("lastEmail", newAccountInfo.getUserName());
				prefsPrivateEditorContact.commit();
			}
		} catch(Exception ex) {
			Log.e("Dubu Mail Settings", ex.getMessage(), ex);
		}
	}

	/**Log in with a stored account and reconnect the messenger service*/	
	private void login(String mail, boolean isOtherAccount) {
		DubuApplication app = ((DubuApplication) getApplication());
		AccountInfo loginAccount;
		
		// false means the tap came from the list while another account was active, so the current
		// user name is passed along; true is used by switchToNextAccount after the current account
		// has been removed.
		if (!isOtherAccount) {
			/* Look up the account together with the current user name */
			loginAccount = accountService.switchAccount(app.getAccountInfo().getUserName(), mail);
		} else {
			/* Look up a previously added account */
			loginAccount = accountService.switchAccount(null, mail);
		}
		
		// When no stored account matches, nothing changes: no preferences are written and the
		// messenger is not reconnected.
		if (loginAccount != null) {
			// 2. Load mail setting info					
			MailSettingsInfo mailSettingsInfo = mailSettingsService
							.getMailSettings(loginAccount);
			
			if (mailSettingsInfo != null) {
				app.setMailSettings(mailSettingsInfo);
			}
			
			//3. Save account info to pre						
			if (!isOtherAccount) {
				// Must run before app.setAccountInfo, because app.getAccountInfo() here is still
				// the outgoing account that gets pushed into the "addedAccount" list.
				saveLoginPreferences(app.getAccountInfo(), loginAccount, mailSettingsInfo);
			} else {
				saveLoginPreferences(null, loginAccount, mailSettingsInfo);
			}
			
			//4. Set current account to application cache
			app.setAccountInfo(loginAccount);
			
			//5. Reconnect the messenger service with the new credentials
			DataStore dataStore = DubuMessengerApplication.getDataStore(this);
			// The messenger DataStore gets the new credentials before the "reconnect" action is
			// sent, so the service reconnects as the new user.
			dataStore.password = loginAccount.getPassword();
			dataStore.userName = loginAccount.getUserName();

			dataStore.setUser(dataStore.userName);
			
			// Set to 3 here, and logout paths reset it to 0.
			DubuApplication.reloadFlags = 3;
			
			// Started with action "reconnect" rather than a plain start so the running service
			// switches to the new user.
			final Intent intent = new Intent(this, DubuMessengerService.class);
			intent.setAction("reconnect");
			startService(intent);
		}
	}

	/**Render screen by command: version information or account list*/
	private void renderGui(int cmd) {
		try {			
			Button logoutButton = (Button) findViewById(R.id.button_logout);
			TextView headerTitle = (TextView) findViewById(R.id.login_information_title);
			
			// cmd 2 shows the version block and reuses the logout button as an update button; any
			// other value, including the -1 default, shows the account list.
			if (cmd == 2) {				
				findViewById(R.id.account_list).setVisibility(View.GONE); 				
				((Button) findViewById(R.id.mail_setting_add_accounts_btn)).setVisibility(View.GONE);
				
				logoutButton.setText(R.string.setting_version_information_button_update);
				headerTitle.setText(R.string.setting_version_information_title);

				showVersion(R.id.current_verion_name);
				
				showVersion(R.id.latest_verion_name);
			} else {
				((LinearLayout) findViewById(R.id.version_information_content)).setVisibility(View.GONE); 				 
				((Button) findViewById(R.id.button_logout)).setVisibility(View.GONE);
								
				logoutButton.setText(R.string.setting_login_information_button_logout);				
				headerTitle.setText(R.string.setting_accounts_title);
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("renderGUI", ex);
		}
	}
	
	/**Remove account view from the list */
	private void removeAccountView(LinearLayout itemLayout) {
		// Rows are matched by the mail text rather than by view identity; the first row whose
		// address equals the tapped row's is removed from the screen and from the preferences.
		for (int i = 0; i < accountList.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) accountList.getChildAt(i);
			
			if (((TextView) row.findViewById(R.id.login_info_mail)).getText().toString().equals(((TextView) itemLayout.findViewById(R.id.login_info_mail)).getText().toString())) {
				accountList.removeViewAt(i);
				removeAddedAccount(((TextView) row.findViewById(R.id.login_info_mail)).getText().toString());				
				break;
			}
		}
	}
	
	/**Remove account from settings list */
	private void removeAddedAccount(final String account) {
		try {
			SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = settings.edit();
			String addedAccount = settings.getString("addedAccount", "");
			
			if (!StringUtils.isBlank(addedAccount)) {
				String[] addedAccountArr = addedAccount.split(";");
				
				if (addedAccountArr != null && addedAccountArr.length > 0) {
					String decoded = "";
					String[] temp;
					
					for (int i = 0; i < addedAccountArr.length; i++) {
						decoded = new String(Base64.decode(addedAccountArr[i], Base64.DEFAULT), "UTF-8");
						temp = decoded.split(";");
						if (temp.length == 2 && temp[0].equals(account)) {
							addedAccountArr = (String[]) ArrayUtils.remove(addedAccountArr, i);
							break;
						}
					}
					
					//Build addedAccount again
					addedAccount = StringUtils.join(addedAccountArr, ';');
				}
				
				// Entries are re-joined with ';'; removing the only entry stores an empty string.
				prefsPrivateEditor.putString("addedAccount", addedAccount);
				prefsPrivateEditor.commit();
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", ex.getMessage(), ex);
		}
	}
	
	/** Fill account list to defined layout*/
	private void initAccountList() {
		try
		{
			DubuApplication app = ((DubuApplication) getApplication());
			if (app != null) {
				LinearLayout row;			
				accountList = (LinearLayout) findViewById(R.id.account_list);
				List itemViewList = new ArrayList();
				
				// 1. Fill the current account into list
				row = (LinearLayout) getLayoutInflater().inflate(R.layout.account_information, null);				
				((TextView) row.findViewById(R.id.login_info_mail)).setText(app.getAccountInfo().getUserName());
				((TextView) row.findViewById(R.id.login_info_name)).setText(app.getAccountInfo().getFullName());
				// The current account always goes first and starts checked, which is how
				// onAccountLogoutClick recognises it as the active account.
				selectedCheckBox = (CheckBox) row.findViewById(R.id.checkbox);
				selectedCheckBox.setChecked(true);				
				row.setOnClickListener(clickListener);						
				row.findViewById(R.id.login_info_logout).setOnClickListener(clickListener);
				accountList.addView(row);
				// itemViewList mirrors the children of accountList, so an index found in it is
				// also the right position for addView.
				itemViewList.add(row);
				
				// 2. Add other accounts that user logged previously
				SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);  
				String addedAccount = settings.getString("addedAccount", "");
				
				if (!StringUtils.isBlank(addedAccount)) {
					LoginInfoMailComparator comparator = new LoginInfoMailComparator(this);
					String[] addedAccountArr = addedAccount.split(";");				
					
					if (addedAccountArr != null && addedAccountArr.length > 0) {
						String decoded = "";
						String[] temp;
						
						for (int i = 0; i < addedAccountArr.length; i++) {	
							decoded = new String(Base64.decode(addedAccountArr[i], Base64.DEFAULT), "UTF-8");
							
							temp = decoded.split(";");
							// Entries that do not decode to exactly two parts, such as the empty
							// element from a leading ';', are skipped.
							if (temp.length == 2) {
								row = (LinearLayout) getLayoutInflater().inflate(R.layout.account_information, null);
								
								((TextView) row.findViewById(R.id.login_info_mail)).setText(temp[0]);
								((TextView) row.findViewById(R.id.login_info_name)).setText(temp[1]);
								row.setOnClickListener(clickListener);
								row.findViewById(R.id.login_info_logout).setOnClickListener(clickListener);
								// Rows are ordered by LoginInfoMailComparator; binarySearch
								// returns the match index, or -(insertion point) - 1 when no equal
								// row exists.
								int index = Collections.binarySearch(itemViewList, row, comparator);
								
								if (index < 0) {
									// Converts a miss back to the insertion point, e.g. -3 becomes
									// 2; a hit inserts at the equal row's index, before that row.
									index = (index * -1) - 1;
								}
								
								// The list and the layout are updated with the same index so they
								// stay in step for later searches.
								itemViewList.add(index, row);
								accountList.addView(row, index);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", ex.getMessage(), ex);
		}
	}
	
	/** Switch to next account*/
	private void switchToNextAccount() {
		//Remove current account
		LinearLayout row;
		CheckBox checkbox;
		
		// Removes the row whose checkbox is checked, that is, the account being logged out.
		for (int i = 0; i < accountList.getChildCount(); i++) {
			row = (LinearLayout) accountList.getChildAt(i);
			checkbox = (CheckBox) row.findViewById(R.id.checkbox);
			if (checkbox.isChecked()) {
				accountList.removeViewAt(i);
				break;
			}
		}
		
		//Switch to the first row
		selectedCheckBox = (CheckBox) accountList.getChildAt(0).findViewById(R.id.checkbox);
		// Callers only come here when more than one row existed, so a first row remains after the
		// removal.
		selectedCheckBox.setChecked(true);
		// isOtherAccount is true so the account just logged out is not written back into
		// "addedAccount".
		login(((TextView) accountList.getChildAt(0).findViewById(R.id.login_info_mail)).getText().toString(), true);
	}
	
	/** Open market page */
	private void openMarketPage() {
		final String appPackageName = getPackageName();
	    try {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	    } catch (ActivityNotFoundException anfe) {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
	    }
	}
	
	/** Action for onAccountClick 
	 * @param itemLayout <br/>
	 */
	public void onAccountClick(LinearLayout itemLayout) {
		try
		{			
			// 1. Switch account
			DubuApplication app = ((DubuApplication) getApplication());
			LinearLayout row = itemLayout;
			String userName = ((TextView) row.findViewById(R.id.login_info_mail)).getText().toString();
			
			if (app != null) { 
				// Tapping the row of the account already in use skips the login and just opens the
				// mail screen.
				if (!app.getAccountInfo().getUserName().equals(userName)) {
					selectedCheckBox.setChecked(false);
					selectedCheckBox = (CheckBox) row.findViewById(R.id.checkbox);
					selectedCheckBox.setChecked(true);
					
					// Passes false so the outgoing account is kept in the "addedAccount" list for
					// switching back later.
					login(userName, false);					
				} 
				
				// Show mail manager
				Intent intent = new Intent(this, MailManagerActivity.class);
				// NEW_TASK with CLEAR_TOP removes the activities above the mail manager, and
				// finish() closes this screen as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				startActivity(intent);
				finish();
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", ex.getMessage(), ex);
		}	
	}
	/**Logout from an account*/
	public void onAccountLogoutClick(LinearLayout itemLayout) {
		if (itemLayout != null) {
			try
			{
				final LinearLayout row = itemLayout;
				CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkbox);
				
				// A checked row is the active account and needs a full logout; other rows are only
				// forgotten locally.
				if (checkbox.isChecked()) {
					logout();
				} else {
					removeAccountView(row);
				}
			} catch (Exception ex) {
				Log.e("Dubu Mail Settings", ex.getMessage(), ex);
			}	
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/* Create screen */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login_information);
			
			// 0.1 Get the command
			requestCmd = getIntent().getIntExtra("cmd", -1);
			// The layout is set up before the listener and services exist; renderGui touches only
			// views.
			renderGui(requestCmd);
			// Created before initAccountList and bindEvents, which hand it to every row and
			// button.
			clickListener = new LoginSettingsListener(this);
			accountService = new AccountStore(this, currentJid, dbName);
			mailSettingsService = new MailSettingsService(this, currentJid, dbName);
			initAccountList();
			bindEvents();
			accountServiceConnection = new LoginServiceConnection(this);
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("onCreate", ex);
		}
	}	

	/**Create option menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_information, menu);
		return true;
	}

	/**Logout system */
	public void logout() {
		try {
			DubuApplication app = ((DubuApplication) getApplication());
			
			if (app != null) {
				// The account is deactivated in the store and the server logout runs
				// asynchronously through LogoutTask before any switch or exit happens.
				StatusUtils.setStatus(app, 0);
				
				/* Update the stored account */
    			accountService.deactivateAccount(app.getAccountInfo());
				
    			/* Logout server */
    			LogoutTask logoutTask = new LogoutTask(this, app.getAccountInfo());
				logoutTask.executeCompat(new String[0]);
				
				//Clear operation notification
				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNM.cancel(12345);
			}
			
			SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
			boolean autoLogin = settings.getBoolean("autoLogin", true);
			
			// With auto-login on and another row listed, the user stays signed in as the next
			// account instead of returning to the login screen.
			if (accountList.getChildCount() > 1 && autoLogin) {
				switchToNextAccount();
			} else {
				//5. Stop service
				stopService(new Intent(this, DubuMessengerService.class));
				
				/* Clear current session id */
				SharedPreferences.Editor prefsPrivateEditor = settings.edit();
				// Only the session id is dropped, so the login screen can still offer the saved
				// user name and password.
				prefsPrivateEditor.remove("sessionId");
				prefsPrivateEditor.commit();
				
				//3. Logout
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The login screen receives the auto-login setting read above, which defaults to
				// true.
				intent.putExtra("autoLogin", autoLogin);
				startActivity(intent);
				
				//4. End mail service
				app.stopAllServices();
				// Resets the reload marker that login sets to 3.
				DubuApplication.reloadFlags = 0;
				finish();
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("doLogout", ex);
		}
	}
	
	/** Logout and clear all preferences*/
	public void logoutAndClearPreferences() {
		try {
			// On the version screen (cmd 2) the shared button means "update", so it opens the
			// store page instead of logging out.
			if (requestCmd == 2) {
				openMarketPage();
			} else {
				DubuApplication app = ((DubuApplication) getApplication());
				
				if (app != null) {
					StatusUtils.setStatus(app, 0);
					
					/* Update the stored account */
	    			accountService.deactivateAccount(app.getAccountInfo());
					
	    			/* Logout server */
	    			LogoutTask logoutTask = new LogoutTask(this, app.getAccountInfo());
					logoutTask.executeCompat(new String[0]);
				}
				
				SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
				boolean autoLogin = settings.getBoolean("autoLogin", true);				
				
 				// Same switch rule as logout: another listed account with auto-login on takes
 				// over.
 				if (accountList.getChildCount() > 1 && autoLogin) {
					switchToNextAccount();
				} else {
					/* Clear all saved preferences */
					SharedPreferences.Editor prefsPrivateEditor = settings.edit();
					// Unlike logout, this clears every key in "myPref", including the saved
					// credentials and the "addedAccount" list.
					prefsPrivateEditor.clear();  
					prefsPrivateEditor.commit();
					
					//3. Logout
					Intent intent = new Intent(this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("autoLogin", autoLogin);
					startActivity(intent);
					
					//4. End mail service
					app.stopAllServices();
					DubuApplication.reloadFlags = 0;
					finish();
				}
			}			
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("doLogout", ex);
		}
	}

	/**
	 * All three controls share clickListener, so it must be created before this is called.
	 */
	public void bindEvents() {
		try {
			((Button) findViewById(R.id.button_logout)).setOnClickListener(clickListener);
			
			((LinearLayout) findViewById(R.id.login_information_prev_btn)).setOnClickListener(clickListener);
			
			((Button) findViewById(R.id.mail_setting_add_accounts_btn)).setOnClickListener(clickListener);
		} catch (Exception ex) {
			Log.e("Dubu Mail Settings", "", ex);
			throw new MailException("bindEvent", ex);
		}
	}
}
