/*
 * Holds app-wide session state: the signed-in account, its mail settings and a logged-in flag, all
 * in static fields reached through the instance saved by the constructor and again by onCreate.
 * getAccountInfo and getMailSettings rebuild the session from saved preferences and the local
 * database whenever their field is null. Services started through this object are recorded in
 * start order, so they can be looked up by class name or stopped together. The current activity is
 * only stored here for other code to read.
 */
package com.zalvitec.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.VersionMobileAppInfo;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class DubuApplication.
 */
public class DubuApplication extends Application {

    /**
     * Static, so the account outlives any single instance; null until it is set or rebuilt by
     * restoreSession.
     */
    private static AccountInfo accountInfo;
    private static MailSettingsInfo mailSettings;
    /**
     * restoreSession sets this from whether a user name and a session id were both stored.
     */
    private static boolean loggedIn = false;
    private Activity currentActivity;
    /**
     * Intents passed to startService, oldest first, kept as a raw list and cast back to Intent
     * when read.
     */
    private List runningServices;
    private static DubuApplication instance = null;
    public static VersionMobileAppInfo versionInfo = null;
    public static int reloadFlags = 0;

    public DubuApplication() {
        currentActivity = null;
        runningServices = new ArrayList();
        instance = this;
    }

    public static DubuApplication getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        DubuApplication.accountInfo = accountInfo;
    }

    public void setMailSettings(MailSettingsInfo mailSettings) {
        DubuApplication.mailSettings = mailSettings;
    }

    public void setLoggedIn(boolean loggedIn) {
        DubuApplication.loggedIn = loggedIn;
    }

    /**
     * Answers from the recorded intents only, by their component class name; an entry leaves the
     * list only through stopAllServices.
     */
    public boolean isServiceRunning(String serviceClassName) {
        if (runningServices.size() > 0) {
            Iterator it = runningServices.iterator();
            while (it.hasNext()) {
                if (serviceClassName.equals(((Intent) it.next()).getComponent()
                        .getClassName()))
                    return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * A null account triggers restoreSession; if restoring throws before setAccountInfo, this
     * still returns null.
     */
    public AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            instance.restoreSession();
        }
        return accountInfo;
    }

    /**
     * Removing from index 0 stops services in the order they were started and leaves the list
     * empty.
     */
    public void stopAllServices() {
        while (!runningServices.isEmpty()) {
            Intent it = (Intent) runningServices.remove(0);
            stopService(it);
        }

    }

    /** Services started through the application are recorded, for isServiceRunning and stopAllServices. */
    @Override
    public ComponentName startService(Intent service) {
        runningServices.add(service);
        return super.startService(service);
    }

    /**
     * If a restore set the account but then failed while loading settings, this stays null, and
     * each later call runs the whole restore again.
     */
    public MailSettingsInfo getMailSettings() {
        if (mailSettings == null) {
            instance.restoreSession();
        }
        return mailSettings;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Rebuilds the account from the saved preferences and loads its mail
     * settings from the local database.
     */
    public void restoreSession() {
        // Any exception ends the restore and is logged. The logged-in flag is set only when every
        // earlier step succeeded. A failure after setAccountInfo leaves the account set and the
        // settings unchanged.
        try {
            // Missing string keys read as null and missing int keys as 0, so an empty store yields
            // an account with null names and ids of 0.
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(
                    "myPref", Context.MODE_PRIVATE);
            String userName = prefs.getString("login_account", null);
            String password = prefs.getString("login_password", null);
            String sessionId = prefs.getString("sessionId", null);
            String fullName = prefs.getString("fullName", null);
            int accountId = prefs.getInt("accountId", 0);
            int domainId = prefs.getInt("domainId", 0);
            AccountInfo _accountInfo = new AccountInfo();
            _accountInfo.setAccountId(accountId);
            _accountInfo.setDomainId(domainId);
            _accountInfo.setUserName(userName);
            _accountInfo.setSessionId(sessionId);
            _accountInfo.setFullName(fullName);
            _accountInfo.setPassword(password);
            _accountInfo.setStatus(prefs.getInt("status", 0));

            setAccountInfo(_accountInfo);

            MailSettingsService mailSettingsService = new MailSettingsService(this, null,
                    "zalvitec.db");
            MailSettingsInfo mails = mailSettingsService.getMailSettings(_accountInfo);

            setMailSettings(mails);
            // Password, ids and status have no effect on the flag.
            setLoggedIn(userName != null && sessionId != null);
        } catch (Exception e) {
            Log.e("DubuApplication", "Session restore failed", e);
        }
    }

    @Override
    public void onCreate() {
        // Set again here so getInstance returns this object once the application is created.
        instance = this;
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("DubuApplication", "Low memory");
        try {
            System.gc();
        } catch (Exception e) {
        }
    }
}
