package com.zalvitec.mobile.messenger.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;

/**
 * The messenger's settings: connection settings from the given (default) preferences, and the
 * logged-in account from "myPref", where the login screens store it. The account follows later
 * commits of "myPref", so a login made after this store was built reaches the connection.
 */
public class DataStore implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The logged-in account (a bare JID such as "me@host"). Readers use several names for it;
	 * setUser gives them all the same value.
	 */
	public String user;
	public String activeUser;
	public String accountName;
	public String userId;
	public String userJid;
	public String jabberId;
	public String currentActivity2;

	/** The login name, the local part of the account. */
	public String userName;
	public String password;

	/** The XMPP domain, the account's host unless set in the preferences. */
	public String server;
	/** Host or address to connect to instead of looking up the domain; empty for none. */
	public String customServer;
	public int port;
	public boolean requireSsl;
	public boolean smackDebug;
	public String resource;
	public int priority;
	/** A Presence.Mode name. */
	public String statusMode;
	public String statusMessage;
	public boolean messageCarbons;
	public int multicastBlockSize;

	/** Suffix of room JIDs, "@conference." + server; replaced with the server's value on connect. */
	public String conferenceSuffix;

	/** "SYSTEM" or "ALWAYS" (anything else never vibrates). */
	public String vibrationMode;
	public boolean showMessageContent;

	private final String configuredServer;

	private final SharedPreferences loginPrefs;

	public DataStore(SharedPreferences prefs) {
		customServer = prefs.getString("account_customServer", "");
		port = parseInt(prefs.getString("account_port", "5222"), 5222);
		requireSsl = prefs.getBoolean("require_ssl", false);
		smackDebug = prefs.getBoolean("smackdebug", false);
		resource = prefs.getString("account_resource", "dubuMobIMC");
		priority = parseInt(prefs.getString("account_prio", "0"), 0);
		statusMode = prefs.getString("status_mode", "available");
		statusMessage = prefs.getString("status_message", "");
		messageCarbons = prefs.getBoolean("carbons", true);
		multicastBlockSize = parseInt(prefs.getString("multicast_block_size", "20"), 20);
		vibrationMode = prefs.getString("vibration_mode", "SYSTEM");
		showMessageContent = prefs.getBoolean("show_message_content", true);
		configuredServer = prefs.getString("account_server", "");

		loginPrefs = DubuMessengerApplication.getMessengerInstance().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		loginPrefs.registerOnSharedPreferenceChangeListener(this);
		readLogin();
	}

	private void readLogin() {
		password = loginPrefs.getString("login_password", "");
		setUser(loginPrefs.getString("login_account", ""));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A null key means the file was cleared (logout).
		if (key == null || "login_account".equals(key) || "login_password".equals(key)) {
			readLogin();
		}
	}

	/**
	 * Makes account the current user: all user names, the login name (its local part) and, when
	 * no server is set, the domain (its host).
	 */
	public void setUser(String account) {
		user = account;
		activeUser = account;
		accountName = account;
		userId = account;
		userJid = account;
		jabberId = account;
		currentActivity2 = account;
		int at = account.indexOf('@');
		userName = at < 0 ? account : account.substring(0, at);
		server = configuredServer.length() > 0 || at < 0 ? configuredServer : account.substring(at + 1);
		conferenceSuffix = "@conference." + server;
	}

	public int getThemeResId() {
		return android.R.style.Theme_Light_NoTitleBar;
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
