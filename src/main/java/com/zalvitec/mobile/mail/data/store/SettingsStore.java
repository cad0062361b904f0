/*
 * Contract for per-account mail settings and signatures: saving and loading a settings object,
 * writing single values by key or index, and reading, saving or deleting signatures.
 */
package com.zalvitec.mobile.mail.data.store;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;

import java.util.List;

/**
 * Interface for Settings Data Store persistence helpers.
 */
public interface SettingsStore {

    void saveSettings(MailSettingsInfo msgSettingsInfo, AccountInfo accountInfo);

     MailSettingsInfo loadSettings(String emailAddress);


    SignatureResultInfo getSignature(int signatureId, AccountInfo accountInfo);

    void putSetting(String email, String key, Object value);

    boolean deleteSignatures( AccountInfo accountInfo);

   List getSignatures(AccountInfo userId);



    /**
     * Unlike putSetting, this index-based variant returns a String.
     */
    String putSettingByIndex(String email, int index, Object value);

    void saveSignatures(List signatureList, AccountInfo accountInfo);

}
