/*
 * Fetches the conversations for one account off the main thread. It stores their messages and
 * unread total in static fields of MailListController, which SlidingMenuSetupTask checks so that
 * this load runs only while that cache is empty.
 */
package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.messenger.ConversationInfo;

// 加载账户邮件信息
class AccountInfoLoader implements Runnable {
    AccountInfoLoader(SlidingMenuSetupTask setupTask, AccountInfo accountInfo) {
        this.setupTask = setupTask;
        this.accountInfo = accountInfo;
    }

    final SlidingMenuSetupTask setupTask;
    private final AccountInfo accountInfo;

    @Override
    public void run() {
        ConversationInfo result =
                setupTask.activity.loadConversations(accountInfo);
        MailListController.cachedMessages = result.messages;
        MailListController.cachedTotalUnread = result.totalUnread;
    }
}
