package com.zalvitec.mobile.mail.data.store;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;

/**
 * Interface for Account Data Store persistence helpers.
 */
public interface AccountStore {

    /**
     * Persistence operations for mail accounts. switchAccount marks the previous account inactive
     * and the given one active, and returns it.
     */
    boolean deactivateAccount(AccountInfo account);


    boolean accountExists(AccountInfo account);

    AccountInfo switchAccount(String previousEmail, String email);


    void activateAccount(AccountInfo accountInfo);

    boolean insertAccount(AccountInfo webmailAccountInfo);
}
