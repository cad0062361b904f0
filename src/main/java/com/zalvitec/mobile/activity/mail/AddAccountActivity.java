/*
 * Lets a user add a mail account by entering an email address and password, which are checked
 * locally before a background login task is started. login checks the input, sets the shared mail
 * base URL from the address and runs the task. handleLoginResult takes a JSON reply and shows any
 * error message for its result code. On success it records the account in a Base64 list in shared
 * preferences, in the account store and in the mail settings service, creating an Inbox folder for
 * a new account. A successful result and the back key both return to LoginInformationActivity and
 * finish this screen.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.LoginParamsInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.messenger.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity {
	private com.zalvitec.mobile.mail.action.LoginSettingsListener clickListener;
	private com.zalvitec.mobile.service.impl.mail.MailSettingsService mailSettingsService;
	private com.zalvitec.mobile.service.impl.mail.AccountStore accountService;
	
	private EditText userNameInput;
	private EditText passwordInput;
	/**
	 * Created in login but only dismissed in this class; it stays null until the first valid login
	 * attempt, which is why every dismissal checks for null first.
	 */
	private com.zalvitec.mobile.control.LoadingDialog progressDialog;
	/**
	 * Values of the reply's "result" field that showError maps to messages; login also raises
	 * RESULT_EMPTY_INPUT and RESULT_INVALID_EMAIL itself without contacting the server.
	 */
	private final int RESULT_UNREGISTERED = 1;
    private final int RESULT_WRONG_CREDENTIALS = 2;
    private final int RESULT_EMPTY_INPUT = 3;
    private final int RESULT_INVALID_EMAIL = 4;
    
	/**
	 * Maps a result code to a string resource and toasts it; any code outside 1 to 4, such as a
	 * success code, leaves the message blank, so nothing is shown.
	 */
	private void showError(int result) {
		String errMsg = "";
		switch (result) {
		case RESULT_UNREGISTERED:
			errMsg = getString(R.string.login_activity_text_unregistered);
			break;
		case RESULT_WRONG_CREDENTIALS:
			errMsg = getString(R.string.login_activity_text_id_or_password_not_match);
			break;
		case RESULT_EMPTY_INPUT:
			errMsg = getString(R.string.login_activity_text_empty);
			break;
		case RESULT_INVALID_EMAIL:
			errMsg = getString(R.string.login_activity_text_invalid_email);
			break;
		default:
			break;
		}
		if (!StringUtils.isBlank(errMsg)) {
			com.zalvitec.mobile.utils.ToastUtils.showToast(AddAccountActivity.this, errMsg);
		}
	}

	private void bindButtons() {
		((LinearLayout) findViewById(R.id.add_account_prev_btn)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.add_account_save_btn)).setOnClickListener(clickListener);
	}

	/**
	 * Reads the user name and password from the input fields again rather than from the reply, so
	 * the fields must still hold what was submitted.
	 */
	public void handleLoginResult(String result) {
		try {
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			// Format data from JSON
			JSONObject jo = new JSONObject(result);
			int resultId = jo.getInt("result");
			showError(resultId);
			// Any code other than 1 or 2 takes the success path; if a required key such as
			// sessionId is absent, getString or getInt throws and the outer catch shows the
			// unregistered message instead.
			if (resultId != RESULT_UNREGISTERED && resultId != RESULT_WRONG_CREDENTIALS) {
				String sessionId = jo.getString("sessionId");
				int accountId = jo.getInt("accountId");
				int domainId = jo.getInt("domainId");
				String fullName = jo.getString("fullName");
				String dateFormat = jo.getString("dateFormat");
				int defaultSig = jo.getInt("defaultSig");
				String sig = "";
				// A missing or undecodable signature only leaves sig empty; the login still goes
				// ahead.
				try {
					sig = jo.getString("defaultSigContent");
					sig = com.zalvitec.mobile.utils.TextHelper.decodeUtf16(sig);
				} catch (Exception e) {
					Log.e("Acme Activity", e.getMessage(), e);
					sig = "";
				}
				// save addedAccount to sharedPreferences
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
				// The stored value is a ';'-joined list of Base64 entries, each encoding
				// "userName;fullName". Base64 output contains no ';', so splitting on ';' recovers
				// each entry.
				String encodedAddedAccounts = prefs.getString("addedAccount", "");
				SharedPreferences.Editor editor = prefs.edit();
				boolean accountExist = false;
				String [] userNameArray = encodedAddedAccounts.split(";");
				// With nothing stored, the split yields one empty string, which decodes to an
				// empty string and splits into one part, so it matches nothing and accountExist
				// stays false.
				if(userNameArray != null && userNameArray.length >0){
					for(String encodedUserName : userNameArray){
						String decodeUserName = new String(Base64.decode(encodedUserName.getBytes(), Base64.DEFAULT), "UTF-8");
						String [] decodeStr = decodeUserName.split(";");
						// Only entries that decode to exactly two parts are compared, and only on
						// the user name, so a returning user keeps the full name first stored for
						// them.
						if(decodeStr.length == 2){
							if(decodeStr[0].equals(userName)){
								accountExist = true;
								break;
							}
						}
					}
				}
				
				if(!accountExist){
					// The separator is added only when something is already stored: "" becomes
					// just the new entry, while an existing "A" becomes "A;" followed by the new
					// entry.
					if(!StringUtils.isBlank(encodedAddedAccounts)){
						encodedAddedAccounts += ";";
					}
					StringBuilder encoAccountBuilder = new StringBuilder(userName);
					encoAccountBuilder.append(";").append(fullName);
					encodedAddedAccounts += Base64.encodeToString(encoAccountBuilder.toString().getBytes(), Base64.DEFAULT);
					editor.putString("addedAccount", encodedAddedAccounts);
				}
				// Save account to local data product
				AccountInfo accountInfo = new AccountInfo();
				accountInfo.setAccountId(accountId);
				accountInfo.setDomainId(domainId);
				accountInfo.setUserName(userName);
				accountInfo.setSessionId(sessionId);
				accountInfo.setFullName(fullName);
				accountInfo.setPassword(password);
				// A new account is saved together with fresh settings; an account already in the
				// store is reactivated, and only its date format and signature settings are
				// overwritten.
				if(!accountService.accountExists(accountInfo)){
					accountService.saveAccount(accountInfo);
					
					MailSettingsInfo settingsInfo = new MailSettingsInfo();
	
					com.zalvitec.mobile.service.impl.mail.FolderService folderService =  new com.zalvitec.mobile.service.impl.mail.FolderService(
		        			AddAccountActivity.this, currentJid, dbName);
					//getDefaultFolder
					FolderInfo defaultFolder = folderService.getFolderByPath("Inbox", accountInfo);
					// An Inbox already stored for the account is reused; otherwise one is created
					// with type 1, so that the settings can name a default folder id.
					if(defaultFolder == null){
						//create inbox folder
						defaultFolder = new FolderInfo();
						defaultFolder.setPath("Inbox");
						defaultFolder.setType(1);
						Long id = folderService.saveFolder(defaultFolder, accountInfo);
						if(id != null){
							defaultFolder.setId(id);
						}
					}
					settingsInfo.setDefaultFolder(defaultFolder.getId());
					settingsInfo.setDateFormat(dateFormat);
					settingsInfo.setSignature(defaultSig);
					settingsInfo.setDefaultSignatureContent(sig);
					// create settings
					mailSettingsService.saveMailSettings(settingsInfo, accountInfo);
				}else{
					accountService.activateAccount(accountInfo);					
					mailSettingsService.saveSetting(accountInfo.getUserName(), "date_format", dateFormat);
					mailSettingsService.saveSetting(accountInfo.getUserName(), "signature", defaultSig);
					mailSettingsService.saveSetting(accountInfo.getUserName(), "signature_content", sig);
					mailSettingsService.getMailSettings(accountInfo);
				}
				// The preferences edit is committed only after the account and settings writes
				// finish, so an exception in them leaves the stored list unchanged.
				editor.commit();
				// Change back
				Intent i = new Intent(AddAccountActivity.this, LoginInformationActivity.class);
				startActivity(i);
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismissDialog();
				}
			}
		} catch (Exception e1) {
			Log.e("Acme Activity", e1.getMessage(), e1);
			if (progressDialog != null) {
				progressDialog.dismissDialog();
			}
			// Any failure while parsing the reply or saving is reported with the unregistered
			// message.
			showError(RESULT_UNREGISTERED);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back starts LoginInformationActivity anew and finishes this screen, rather than simply
		// popping to the previous activity.
		Intent i = new Intent(AddAccountActivity.this, LoginInformationActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		// The services are built from currentJid and dbName, which BaseActivity supplies, before
		// bindButtons lets clicks reach login.
		accountService = new com.zalvitec.mobile.service.impl.mail.AccountStore(this, this.currentJid,
				this.dbName);
		mailSettingsService = new com.zalvitec.mobile.service.impl.mail.MailSettingsService(
				AddAccountActivity.this, this.currentJid, this.dbName);
		clickListener = new com.zalvitec.mobile.mail.action.LoginSettingsListener(
				this);
		userNameInput = (EditText) findViewById(R.id.editText_user);
		passwordInput = (EditText) findViewById(R.id.editText_password);
		bindButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the loading dialog from staying attached to a screen that is
		// leaving the foreground.
		if (progressDialog != null) {
			progressDialog.dismissDialog();
		}
	}

	/**
	 * This method used for login, processing input and send to server
	 */
	public void login() {
		try {
			com.zalvitec.mobile.utils.KeyboardUtils
					.hideKeyboard(AddAccountActivity.this);
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			// A blank user name or password is rejected before the address format is checked.
			if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
				showError(RESULT_EMPTY_INPUT);
			} else {
				com.zalvitec.mobile.mail.action.EmailValidator validator = new com.zalvitec.mobile.mail.action.EmailValidator();
				if (!validator.isValid((CharSequence) userName)) {
					showError(RESULT_INVALID_EMAIL);
				} else {
					progressDialog = new com.zalvitec.mobile.control.LoadingDialog(AddAccountActivity.this, 0);
					// The static base URL is derived from this user name before the task runs, so
					// it follows whichever address was last submitted.
					com.zalvitec.mobile.database.AppConfig.baseUrl = com.zalvitec.mobile.utils.TextHelper.buildMailUrl(userName);
					LoginParamsInfo info = new LoginParamsInfo();
					info.setAction("login");
					info.setUserName(userName);
					info.setPassword(password);
					// Without a connection, only a toast is shown and no task is started.
					if (isNetworkConnected()) {
						com.zalvitec.mobile.mail.action.LoginTask task = new com.zalvitec.mobile.mail.action.LoginTask(
								AddAccountActivity.this);
						task.executeCompat(info);
					} else {
						com.zalvitec.mobile.utils.ToastUtils.showToast(
								AddAccountActivity.this,
								getString(R.string.msg_alert_no_connection));
					}
				}
			}
		} catch (Exception e) {
			Log.e("Acme Activity", "", e);
			if (progressDialog != null) {
				progressDialog.dismissDialog();
			}
		}
	}
}
