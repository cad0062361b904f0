/*
 * Login screen and launch router for the mail and messenger app. onCreate first loads emoticon
 * tables and notification settings into static fields, creates the account and mail-settings
 * stores and starts ZalviTecService. It then takes one of three paths: it logs in with credentials
 * from a RUN intent, restores a saved session through tryAutoLogin and routes to mail, sharing or
 * a chat, or shows the login form. A form login runs validateAndLogin, startLoginRequest and a
 * LoginTask, and handleLoginResponse turns the server's JSON reply into stored account, folder and
 * settings data. The "myPref" keys written there are what tryAutoLogin reads on later launches.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.ZalviTecService;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.LoginParamsInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.control.LoadingDialog;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.mail.action.EmailValidator;
import com.zalvitec.mobile.mail.action.LoginButtonListener;
import com.zalvitec.mobile.mail.action.LoginTask;
import com.zalvitec.mobile.service.impl.mail.AccountStore;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.mobile.utils.KeyboardUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.ToastUtils;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Login Activity. <br>
 * Displays a login form or restores the saved login
 * 
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Display language
	 */
	public static String displayLanguage;
	/**
	 * Emoticon names
	 */
	public static final Properties emoticonTooltipNames = new Properties();
	/**
	 * Emoticon icons
	 */
	public static final Properties emoticonTooltipIcons = new Properties();
	
	/**
	 * Opens the login screen
	 * 
	 * @param context
	 */
	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	private static Context appContext = null;
	private LoginButtonListener loginClickListener;
	private AccountStore accountStore;
	private MailSettingsService settingsStore;
	/**
	 * Created per login request in startLoginRequest and dismissed on a rejected or failed reply,
	 * in onPause and in finish.
	 */
	private LoadingDialog loadingDialog;

	private EditText userNameField;
	private EditText passwordField;

	private boolean backPressed = false;

	int keyboardHeight = 0;
	private int screenHeight = 0;

	int topInset = 0;

	boolean isLandscape = false;

	/**
	 * Shows the error text for the given code, or hides it for any other code
	 * 
	 * @param errorCode
	 */
	private void showLoginError(int errorCode) {
		TextView loginErrorView = (TextView) findViewById(R.id.textView_LoginError);

		// Codes 1 to 4 each pick a message and show it; any other code, including the success
		// value 0, hides the view if it is visible.
		if (errorCode == 1) {
			loginErrorView.setText(R.string.login_activity_text_unregistered);
			loginErrorView.setVisibility(View.VISIBLE);
		} else if (errorCode == 2) {
			loginErrorView
					.setText(R.string.login_activity_text_id_or_password_not_match);
			loginErrorView.setVisibility(View.VISIBLE);
		} else if (errorCode == 3) {
			loginErrorView.setText(R.string.login_activity_text_empty);
			loginErrorView.setVisibility(View.VISIBLE);
		} else if (errorCode == 4) {
			loginErrorView.setText(R.string.login_activity_text_invalid_email);
			loginErrorView.setVisibility(View.VISIBLE);
		} else {
			if (loginErrorView.getVisibility() == View.VISIBLE) {
				loginErrorView.setVisibility(View.GONE);
			}
		}
	}

	private void showLoginResult(final int errorCode) {
		// Posts to the UI thread so the error view can be updated from code that is not running on
		// it.
		runOnUiThread(new Runnable() {
			public void run() {
				showLoginError(errorCode);
			}
		});
	}

	private void setupViews() {
		Button loginButton = (Button) findViewById(R.id.button_Login);
		// loginClickListener must already exist; onCreate creates it just before calling this
		// method.
		loginButton.setOnClickListener(loginClickListener);

		final LoginActivity loginActivity = this;
		final RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.login_activity_layout);
		screenHeight = getScreenHeight();
		// The listener is registered for global layout events, so it runs after every layout pass
		// of the login layout.
		loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardSizeListener(loginActivity, loginLayout));

	}

	private void resetState() {
	}

	/*
	 * Handles the login response of the server
	 * 
	 * @param body
	 */
	public void handleLoginResponse(String body) {

		try {

			String account = userNameField.getText().toString();
			String password = passwordField.getText().toString();
			CheckBox checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkbox_AutoLogin);
			CheckBox checkBoxRememberUser = (CheckBox) findViewById(R.id.checkbox_remember_username);
			CheckBox checkBoxRememberPassword = (CheckBox) findViewById(R.id.checkbox_remember_password);

			JSONObject jo = new JSONObject(body.toString());

			// Results 1 and 2 only close the loading dialog. Every other value is taken as success
			// and must carry sessionId, accountId, domainId, fullName, dateFormat and defaultSig.
			// If any of these is missing, the JSONException lands in the catch below and is shown
			// as error 1.
			int loginResult = jo.getInt("result");
			showLoginResult(loginResult);

			// 1: unregistered, 2: id or password does not match
			if ((loginResult == 1)
					|| (loginResult == 2)) {
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}

			} else {

				String sessionId = jo
						.getString("sessionId");
				int accountId = jo
						.getInt("accountId");
				int domainId = jo.getInt("domainId");
				String fullName = jo
						.getString("fullName");
				String dateFormat = jo
						.getString("dateFormat");
				int signature = jo
						.getInt("defaultSig");
				String signatureContent = "";
				// A bad or missing signature content is only logged; it leaves the signature text
				// empty and does not fail the login.
				try {

					signatureContent = TextHelper.decodeUtf16(jo
							.getString("defaultSigContent"));

				} catch (Exception ex) {
					Log.e("App Activity", ex.getMessage(), ex);
				}

				SharedPreferences settings = getApplicationContext()
						.getSharedPreferences("myPref", Context.MODE_PRIVATE);
				// Nothing written to this editor is saved until the commit further down, so a
				// failure in the account or folder steps leaves the stored login unchanged.
				SharedPreferences.Editor editor = settings.edit();

				editor.putString("login_account", account);
				editor.putString("login_password", password);
				editor.putString("addedAccount", "");
				editor.putInt("status", 1);

				editor.putBoolean("autoLogin", checkBoxAutoLogin.isChecked());

				editor.putBoolean("rememberUser",
						checkBoxRememberUser.isChecked());

				editor.putBoolean("rememberPass",
						checkBoxRememberPassword.isChecked());

				DubuApplication dubuApplication = ((DubuApplication) getApplication());
				// prepare account info
				AccountInfo accInfo = new AccountInfo();
				accInfo.setAccountId(accountId);
				accInfo.setDomainId(domainId);
				accInfo.setUserName(account);
				accInfo.setSessionId(sessionId);
				accInfo.setFullName(fullName);
				accInfo.setPassword(password);
				accInfo.setStatus(1);
				dubuApplication.setAccountInfo(accInfo);

				// On the first login for this account, the account is stored, and an Inbox folder
				// is looked up or created with type 1 so the new mail settings get a default
				// folder id.
				if (!accountStore.accountExists(accInfo)) {
					// first login
					// do persist account info
					accountStore.saveAccount(accInfo);
					// create the mail settings
					MailSettingsInfo mailSettings = new MailSettingsInfo();
					// persist default folder: Inbox
					FolderService folderService = new FolderService(this,
							currentJid, dbName);
					FolderInfo folder = folderService.getFolderByPath("Inbox",
							accInfo);
					if (folder == null) {
						folder = new FolderInfo();
						folder.setPath("Inbox");
						folder.setType(1);
						Long folderId = folderService.saveFolder(folder,
								accInfo);
						if (folderId != null) {
							folder.setId(folderId);
						}
					}
					mailSettings.setDefaultFolder(folder.getId());
					mailSettings.setDateFormat(dateFormat);
					mailSettings.setSignature(signature);
					mailSettings.setDefaultSignatureContent(signatureContent);
					settingsStore.saveMailSettings(mailSettings, accInfo);
					dubuApplication.setMailSettings(mailSettings);
				} else {
					// mark the stored account active with its new session
					accountStore.activateAccount(accInfo);

					// update the stored mail settings with the server's values
					settingsStore.saveSetting(accInfo.getUserName(),
							"date_format", dateFormat);
					settingsStore.saveSetting(accInfo.getUserName(),
							"signature", signature);
					settingsStore.saveSetting(accInfo.getUserName(),
							"signature_content", signatureContent);
					// The settings are read back after the three updates so the application holds
					// the refreshed values rather than the older stored ones.
					MailSettingsInfo mailSettingsInfo = settingsStore
							.getMailSettings(accInfo);
					dubuApplication.setMailSettings(mailSettingsInfo);
				}
				// the default folder is the current folder the main screen opens on
				FolderManager.getInstance(this).setCurrentFolder(new FolderService(this, currentJid, dbName)
						.getFolderById(dubuApplication.getMailSettings().getDefaultFolder(), accInfo));

				// Re-runs the application's onCreate now that its account info and mail settings
				// are set.
				if (dubuApplication != null) {
					dubuApplication.onCreate();
				}

				// The session, ids and a snapshot of the mail settings are stored only when auto
				// login is checked. tryAutoLogin requires the sessionId key, so without this
				// branch the next launch shows the form unless an earlier login stored one.
				if (checkBoxAutoLogin.isChecked()) {
					editor.putString("sessionId", sessionId);
					editor.putString("fullName", fullName);
					editor.putInt("accountId", accountId);
					editor.putInt("domainId", domainId);
					editor.putLong("lastLogin", System.currentTimeMillis());
					MailSettingsInfo mailSettingsInfo = dubuApplication
							.getMailSettings();

					editor.putInt("font_size", mailSettingsInfo.getFontSize());
					editor.putLong("default_folder",
							mailSettingsInfo.getDefaultFolder());
					editor.putInt("notification",
							mailSettingsInfo.getNotification());
					editor.putInt("sync_mail_box",
							mailSettingsInfo.getSyncMailBox());
					editor.putInt("signature", mailSettingsInfo.getSignature());
					editor.putLong("used_storage",
							mailSettingsInfo.getUsedStorage());
					editor.putString("date_format",
							mailSettingsInfo.getDateFormat());
					editor.putString("shortFormat",
							mailSettingsInfo.getShortFormat());
					editor.putString("hourFormat",
							mailSettingsInfo.getHourFormat());
					editor.putInt("preview", mailSettingsInfo.getPreview());
					editor.putString("signature_content",
							mailSettingsInfo.getDefaultSignatureContent());
				}

				editor.commit();

				// Check if current mail is the same as previous mail, do clear
				// sharepreference of contacts

				SharedPreferences settings2 = getSharedPreferences(
						"contactPref", MODE_PRIVATE);
				String lastMail = settings2.getString("lastEmail",
						"");

				SharedPreferences.Editor editor2 = settings2.edit();

				// Contact preferences are wiped when no last account is recorded or a different
				// account logs in, and the new account is then recorded; the same account keeps
				// them.
				if (StringUtils.isBlank(lastMail)
						|| !lastMail.equals(account)) {

					editor2.clear();
					editor2.putString("lastEmail", account);
					editor2.commit();
				}

				openMailManager(false);
				resetState();

			}

		} catch (Exception e) {

			Log.e("App Activity", e.getMessage(), e);

			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
			}
			showLoginResult(1);
		}

	}

	@Override
	public void finish() {
		super.finish();

		// The dialog is dropped after dismissal, so onPause and any later finish skip it.
		if (loadingDialog != null) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Request code 3 is the chat opened from a notification in onCreate; when it returns, the
		// mail manager is opened with the "noHistory" action.
		if (requestCode == 3) {
			Intent i = new Intent();
			i.setAction("noHistory");
			i.setClass(this, MailManagerActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.splash_fade_in,
					R.anim.splash_fade_hold);
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs only on the first press, while finish is called on every press.
		if (!backPressed) {
			backPressed = true;
			super.onBackPressed();
		}
		finish();
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An "exit" extra makes the activity finish right away, skipping all setup below.
		boolean isExit = getIntent().getBooleanExtra("exit", false);
		if (isExit) {
			// finish current activity to exit the app
			finish();
		} else {

			appContext = getApplicationContext();
			requestNoTitle();

			// use language setting
			displayLanguage = java.util.Locale.getDefault().getDisplayLanguage();
			// displayLanguage must be set before loadEmoticonNames, which reads it.
			loadEmoticonNames();
			loadEmoticonIcons();

			applyNotificationSettings();
			accountStore = new AccountStore(this, currentJid, dbName);
			// settingsStore has to exist before any tryAutoLogin call below, which loads the mail
			// settings through it.
			settingsStore = new MailSettingsService(this, currentJid, dbName);
			// Start the app service
			Intent i = new Intent(this, ZalviTecService.class);

			startService(i);

			Intent intent = getIntent();
			String action = intent.getAction();

			// A RUN intent supplies userName and pwd extras. The restored session is reused only
			// when both match the restored account exactly; otherwise a new login request is sent
			// with the extras already in the fields.
			if ("com.zalvitec.mobile.messenger.RUN".equals(action)) {
				setContentView(R.layout.activity_login);

				View part_two = findViewById(R.id.login_part_two);
				part_two.setVisibility(View.GONE);

				String userName = intent.getStringExtra("userName");
				String pwd = intent.getStringExtra("pwd");

				userNameField = (EditText) findViewById(R.id.editText_user);
				passwordField = (EditText) findViewById(R.id.editText_password);
				// show
				userNameField.setText(userName);
				passwordField.setText(pwd);

				if (tryAutoLogin()) {
					AccountInfo accInfo = ((DubuApplication) getApplication())
							.getAccountInfo();
					if (userName.equals(accInfo.getUserName())
							&& pwd.equals(accInfo.getPassword())) {
						resetState();
						openMailManager(true);
					} else {
						startLoginRequest();
					}
				} else {
					startLoginRequest();
				}

			} else {
				if (tryAutoLogin()) {
					DubuMessengerApplication.soundEnabled = false;
					resetState();

					// Send actions with a restored session go straight to sharing through
					// AddressBookActivity.shareFile.
					if (Intent.ACTION_SENDTO.equals(action)
							|| Intent.ACTION_SEND.equals(action)
							|| Intent.ACTION_SEND_MULTIPLE.equals(action)) {
						AddressBookActivity.shareFile(this, intent);
					} else {
						if (action != null && action.equals("Notification")) {
							try {
								getIntent().getBooleanExtra("foreground", false);
								// The launching intent itself is retargeted to the messenger
								// screen, carrying its jid and room extras. It is started with
								// request code 3 so onActivityResult can follow up, and any
								// failure falls back to the mail manager.
								Intent chat = getIntent();
								chat.setClass(this, MessengerManagerActivity.class);
								chat.putExtra("jid",
										intent.getStringExtra("jid"));
								chat.putExtra("room",
										intent.getStringExtra("room"));

								chat.setAction("noHistory");
								startActivityForResult(chat, 3);
							} catch (Exception e) {
								openMailManager(false);
							}

						} else {
							openMailManager(true);
						}
					}

				} else {
					// With no restored session, the login form is shown and prefilled from the
					// saved preferences.
					launchSplash();
					setContentView(R.layout.activity_login);

					loginClickListener = new LoginButtonListener(this);
					// setup controls
					setupViews();

					userNameField = (EditText) findViewById(R.id.editText_user);
					passwordField = (EditText) findViewById(R.id.editText_password);
					// Login Error
					TextView loginError = (TextView) findViewById(R.id.textView_LoginError);
					loginError.setVisibility(View.GONE);

					SharedPreferences sp = getApplicationContext()
							.getSharedPreferences("myPref",
									Context.MODE_PRIVATE);
					String userName = sp.getString("login_account", null);
					String passWord = sp.getString("login_password", null);
					// When nothing is saved, auto login defaults to checked and both remember
					// options to unchecked; an "autoLogin" extra on the intent overrides the saved
					// value.
					boolean isAutoLogin = sp.getBoolean("autoLogin", true);
					boolean isRememberUser = sp.getBoolean("rememberUser",
							false);
					boolean isRememberPass = sp.getBoolean("rememberPass",
							false);

					if (getIntent().getExtras() != null
							&& getIntent().getExtras().containsKey("autoLogin")) {
						isAutoLogin = getIntent().getBooleanExtra("autoLogin",
								true);
					}

					CheckBox autoLoginCheck = (CheckBox) findViewById(R.id.checkbox_AutoLogin);
					autoLoginCheck.setChecked(isAutoLogin);

					// The saved account and password are put back into the fields only when their
					// remember flag was saved as true.
					if (isRememberUser) {
						userNameField.setText(userName);
						CheckBox checkRemeberUser = (CheckBox) findViewById(R.id.checkbox_remember_username);
						checkRemeberUser.setChecked(true);
					}
					if (isRememberPass) {
						passwordField.setText(passWord);
						CheckBox checkRemeberPass = (CheckBox) findViewById(R.id.checkbox_remember_password);
						checkRemeberPass.setChecked(true);
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismissDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Loads the emoticon tooltip names
	 */
	public void loadEmoticonNames() {
		AssetManager am = getResources().getAssets();
		InputStream is;
		try {

			// Only a display language equal to "Korean" selects the Korean table; every other
			// language uses the English one.
			if (displayLanguage.equals("Korean")) {
				is = am.open("emoticontooltip_name_ko.properties");
			} else {
				is = am.open("emoticontooltip_name_en.properties");
			}
			// Properties.load adds to the shared static table, so loading again on a later
			// onCreate only overwrites the same keys; a missing asset is printed and leaves the
			// table as it was.
			emoticonTooltipNames.load(is);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loading emotion icons
	 */
	public void loadEmoticonIcons() {
		AssetManager am = getResources().getAssets();
		InputStream is;
		try {

			is = am.open("emoticontooltip_icon.properties");
			emoticonTooltipIcons.load(is);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies the saved notification settings
	 */
	public void applyNotificationSettings() {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("dubuSettingGeneralNotification",
						Context.MODE_PRIVATE);
		// Each alert flag defaults to 1 when never saved, and the ringtone defaults to the system
		// notification sound with the default sound label. All six values are then copied into
		// static fields of DubuMessengerApplication.
		int _messageAlert = sharedPreferences.getInt(
				"message", 1);
		int _vibrationAlert = sharedPreferences.getInt(
				"vibration", 1);
		int _soundAlert = sharedPreferences.getInt(
				"sound", 1);
		int _exceptPcAlert = sharedPreferences.getInt(
				"exceptionPC", 1);
		String _defaultRingtone = sharedPreferences.getString(
				"selectSound", RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
						.toString());
		String _defaultRingtoneName = sharedPreferences.getString(
				"nameSound", getResources()
						.getString(
								R.string.setting_list_default_sound_select));

		DubuMessengerApplication.messageAlert = _messageAlert;
		DubuMessengerApplication.vibrationAlert = _vibrationAlert;
		DubuMessengerApplication.soundAlert = _soundAlert;
		DubuMessengerApplication.exceptPcAlert = _exceptPcAlert;
		DubuMessengerApplication.defaultRingtone = _defaultRingtone;
		DubuMessengerApplication.defaultRingtoneName = _defaultRingtoneName;

	}

	/**
	 * Use for sending login request
	 */
	public void startLoginRequest() {

		try {
			String account = userNameField.getText().toString();
			String password = passwordField.getText().toString();

			// Blank fields give error 3, and an account that fails EmailValidator gives error 4;
			// no request is sent in either case.
			if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
				showLoginError(3);
			} else {
				// detect email

				EmailValidator emailValidator = new EmailValidator();

				if (!emailValidator.isValid(account)) {
					showLoginError(4);
				} else {
					loadingDialog = new LoadingDialog(this, 0);
					// Obtain the email
					AppConfig.baseUrl = TextHelper.buildMailUrl(account);
					LoginParamsInfo params = new LoginParamsInfo();
					params.setAction("login");
					params.setUserName(account);
					params.setPassword(password);

					LoginTask loginTask = new LoginTask(this);

					loginTask.executeCompat(params);

				}
			}

		} catch (Exception e) {
			Log.e("App Activity", "", e);
		}

	}

	/**
	 * Validates the login form and sends the login request if the network is
	 * available
	 * 
	 */
	public void validateAndLogin() {
		try {
			String account = userNameField.getText().toString();
			String password = passwordField.getText().toString();

			if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
				showLoginError(3);
			} else {
				// detect email

				EmailValidator emailValidator = new EmailValidator();

				if (!emailValidator.isValid(account)) {
					showLoginError(4);
				} else {
					KeyboardUtils.hideKeyboard(this);
					// After the same checks as startLoginRequest, the keyboard is hidden, and the
					// request goes out only when isNetworkConnected reports a connection;
					// otherwise a toast is shown and nothing is sent.
					if (isNetworkConnected()) {
						Log.i("Login", "Network is available");
						startLoginRequest();
					} else {
						Log.i("Login", "Network is not available");
						ToastUtils.showToast(
								this,
								getString(R.string.msg_alert_no_connection));
					}
				}
			}

		} catch (Exception e) {
			Log.e("App Activity", "", e);
		}
	}

	/*
	 * Restores the saved login, if any, into the application.
	 */
	public boolean tryAutoLogin() {
		boolean isLogin = false;
		try {
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			String userName = sp.getString("login_account", null);
			String passWord = sp.getString("login_password", null);
			String sessionId = sp.getString("sessionId", null);
			String fullName = sp.getString("fullName", null);
			int accountId = sp.getInt("accountId", 0);
			int domainId = sp.getInt("domainId", 0);
			// A session is restored only when the account, password and sessionId are all saved;
			// accountId and domainId fall back to 0, and no server call is made.
			if ((userName != null && passWord != null) && (sessionId != null)) {

				DubuApplication dubuApplication = ((DubuApplication) getApplication());
				// prepare account info
				AccountInfo accInfo = new AccountInfo();
				accInfo.setAccountId(accountId);
				accInfo.setDomainId(domainId);
				accInfo.setUserName(userName);
				accInfo.setSessionId(sessionId);
				accInfo.setFullName(fullName);
				accInfo.setPassword(passWord);
				dubuApplication.setAccountInfo(accInfo);
				// The base URL, the mail settings from settingsStore and the logged-in flag are
				// set, and lastLogin is updated. Any exception along the way makes the method
				// return false.
				AppConfig.baseUrl = TextHelper.buildMailUrl(userName);
				// load the stored mail settings
				MailSettingsInfo mailSettings = settingsStore
						.getMailSettings(accInfo);
				dubuApplication.setMailSettings(mailSettings);
				dubuApplication.setLoggedIn(true);
				isLogin = true;
				SharedPreferences.Editor editor = sp.edit();

				editor.putLong("lastLogin", System.currentTimeMillis());
				editor.commit();
			}

		} catch (Exception e) {
			Log.e("App Activity", "", e);
			isLogin = false;
		}
		return isLogin;

	}

	/** Shows (View.VISIBLE) or hides the soft keyboard for the user name field. */
	public void showKeyboard(int visibility) {
		KeyboardUtils.toggleSoftInput(visibility, this, userNameField);
	}

}
