/*
 * Reads and writes mail settings and signatures through a SettingsStore for one account and
 * domain. The two single-setting save methods write to the store first. When the context is a
 * BaseActivity, they also save the same key and value as an activity preference. Signature
 * replacement deletes the stored signatures and then saves the new list.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.content.Context;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;
import com.zalvitec.mobile.mail.data.store.SettingsStore;

import java.util.List;

public class MailSettingsService {
    Context context;

    SettingsStore settingsStore;

    public MailSettingsService(Context context, String accountId, String domainId) {
        this.context = context;
        // The field is typed as the data.store SettingsStore, while the object built is the
        // mail.store class, named in full to tell the two apart.
        settingsStore = new com.zalvitec.mobile.mail.store.SettingsStore(context, accountId, domainId);
    }

    public SignatureResultInfo getSignature(int index, AccountInfo accountSession) {
        return settingsStore.getSignature(index, accountSession);
    }

    public void saveSettingByIndex(String email, int index, Object value) {
        // With a context that is not a BaseActivity, only the settings table is updated.
        String key = settingsStore.putSettingByIndex(email, index, value);
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).savePreference(key, value);
        }
    }

    public void saveSetting(String email, String key, Object value) {
        settingsStore.putSetting(email, key, value);
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).savePreference(key, value);
        }
    }

    public void replaceSignatures(List signatures, AccountInfo accountSession) {

        // A null or empty list leaves settings unchanged. deleteSignatures runs before saving, and
        // its result is ignored.
        if (signatures != null && signatures.size() != 0) {
            settingsStore.deleteSignatures(accountSession);
            settingsStore.saveSignatures(signatures, accountSession);
        }
    }

    public List getAccountSignatures(AccountInfo accountSession) {
        return settingsStore.getSignatures(accountSession);
    }

    public MailSettingsInfo getMailSettings(AccountInfo accountSession) {
        // A null account gives null. Otherwise settings are loaded by user name, not by account
        // id.
        return accountSession != null ? settingsStore.loadSettings(accountSession.getUserName()) : null;
    }

    public void saveMailSettings(MailSettingsInfo mailSettings, AccountInfo accountSession) {
        settingsStore.saveSettings(mailSettings, accountSession);
    }
}
