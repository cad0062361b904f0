/*
 * Gives one account's folder operations a single entry point, passing nearly every call straight
 * to a FolderStore built for the constructor's account and domain. A second store, the
 * SqliteMessageStore, is used only to move folders into the trash. The trash methods first look up
 * the folder of type 4, using the account and domain ids carried by the AccountInfo argument.
 * loadFolderCounts is the only method that changes a passed-in object: it writes search totals
 * into the given FolderInfo.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.content.Context;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.mail.data.MailDataStore;
import com.zalvitec.mobile.database2.SqliteMessageStore;
import com.zalvitec.mobile.mail.store.FolderStore;

import java.util.List;

public class FolderService {

    /**
     * Serves every lookup, save, rename, update and delete, scoped to the accountId and domainId
     * given to the constructor.
     */
    private FolderStore folderStore;

    /**
     * Read only by moveToTrash, which hands each folder to its moveFolder.
     */
    private MailDataStore messageStore;

    public FolderService(Context context, String accountId, String domainId) {

        folderStore = new FolderStore(context, accountId, domainId);

        messageStore = new SqliteMessageStore(context, accountId, domainId);
    }

    /**
     * The account and domain ids come from accountSession, not from the constructor arguments, so
     * the two should describe the same account.
     */
    public FolderInfo getFolderByType(Integer folderType, AccountInfo accountSession) {
        return folderStore.findFolder(folderType, accountSession.getAccountId(), accountSession.getDomainId());
    }

    public FolderInfo getFolderById(Long folderId, AccountInfo accountSession) {
        return folderStore.findFolderById(folderId, accountSession);
    }

    public FolderInfo getFolderByPath(String path, AccountInfo accountInfo) {
        return folderStore.findFolderByPath(path, accountInfo);
    }

    public Long saveFolder(FolderInfo folderInfo, AccountInfo accountSession) {
        return folderStore.saveFolder(folderInfo, accountSession);
    }

    public List getFolders(AccountInfo accountSession) {
        return folderStore.listFolders(accountSession);
    }

    /**
     * A null searchInfo leaves folderInfo untouched. Otherwise two separate store queries fill
     * totalLocal and numUnread, so both counts reflect the search rather than the folder itself.
     */
    public void loadFolderCounts(FolderInfo folderInfo, SearchInfo searchInfo) {
        if (searchInfo != null) {
            int totalMessages = folderStore.countSearchTotal(searchInfo);
            int totalUnread = folderStore.countSearchUnread(searchInfo);
            folderInfo.setTotalLocal(totalMessages);
            folderInfo.setNumUnread(totalUnread);
        }
    }

    public boolean renameFolder(FolderInfo folderInfo) {
        return folderStore.renameFolder(folderInfo);
    }

    public boolean updateRevision(FolderInfo folderInfo, long lastUpdateTime) {
        return folderStore.updateRevision(folderInfo, lastUpdateTime);
    }

    // Moves each folder into the trash folder (type 4), stopping at the first failure
    public boolean moveToTrash(List folders, AccountInfo accountInfo) {
        // Starting at true means an empty list returns true without touching the store.
        boolean result = true;
        // The trash folder is found once, before the loop, and shared by every move.
        FolderInfo explTrash = folderStore.findFolder(Integer.valueOf(4), accountInfo.getAccountId(), accountInfo.getDomainId());
        for (Object name : folders) {
            FolderInfo folderInfo = (FolderInfo) name;
            result = messageStore.moveFolder(folderInfo, explTrash);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public List getFolderTree(AccountInfo accountSession) {
        return folderStore.listRootFolders(accountSession);
    }

    public boolean updateFolder(FolderInfo folderInfo, AccountInfo accountSession) {
        return folderStore.updateFolder(folderInfo, accountSession);
    }

    /**
     * Unlike moveToTrash, the whole list goes to folderStore.moveChildren in a single call, with
     * the type 4 folder as the target.
     */
    public boolean deleteFromTrash(List folders, AccountInfo accountSession) {
        FolderInfo explTrash = folderStore.findFolder(Integer.valueOf(4), accountSession.getAccountId(), accountSession.getDomainId());
        return folderStore.moveChildren(folders, explTrash);
    }


    public List getFolderNames(AccountInfo accountInfo) {
        return folderStore.listAllFolders(accountInfo);
    }

    /**
     * accountInfo is not used; only folderInfo reaches the store.
     */
    public boolean deleteFolder(FolderInfo folderInfo, AccountInfo accountInfo) {
        return folderStore.deleteFolder(folderInfo);
    }

    public boolean addFolder(FolderInfo folderInfo, AccountInfo accountSession) {
        return folderStore.addFolder(folderInfo, accountSession);
    }
}
