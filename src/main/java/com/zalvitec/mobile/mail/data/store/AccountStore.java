package com.zalvitec.mobile.mail.data.store;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;

/**
 * Interface for Account Data Store persistence helpers.
 */
public interface AccountStore {

    /**
     * Persistence operations for mail accounts. findAccount looks an account up by email and
     * password together.
     */
    boolean isAccountActive(AccountInfo account);


    boolean deleteAccount(AccountInfo account);

    AccountInfo findAccount(String email, String password);


    void updateAccount(AccountInfo accountInfo);

    boolean validateAccount(AccountInfo webmailAccountInfo);
}
