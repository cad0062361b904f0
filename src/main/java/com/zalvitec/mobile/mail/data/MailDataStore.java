/*
 * Contract for the local message store: finding, inserting and applying server changes to
 * messages, listing and searching them, and setting flags. It also covers moving or deleting
 * messages within folders and accounts.
 */
package com.zalvitec.mobile.mail.data;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.List;

/**
 * Interface for Mail Data Store persistence helpers.
 */
public interface MailDataStore {

    boolean applyServerChanges(MessageInfo message);

    Long findMessageId(MessageInfo message);

    Long insertMessage(MessageInfo message);

    /**
     * The raw List return types leave element types unchecked, so callers cast the items
     * themselves.
     */
    List listMessages(FolderInfo folderInfo, AccountInfo searchInfo);

    List queryMessages(String searchStr,int groupActionId,int limit,long offset);

    boolean moveFolder(FolderInfo folderInfo,FolderInfo movefolderInfo);


    boolean updateMessageFlags(List messages,FolderInfo folderInfo, int actionId,int flagName, int flagValue, boolean setFlag);


    boolean deleteMessagesAndRevisions(List messages ,FolderInfo folderInfo,AccountInfo accountInfo);

    boolean moveMessages(List messages,FolderInfo folderInfo, FolderInfo destFolder,boolean online);


    boolean deleteMessages(List messages, boolean online);

    MessageInfo[] findMessages(Long folderId,  int page,  Integer limit,  int status);


    MessageInfo[] getMessagesByIds(Long[] messageIds, FolderInfo folderInfo);


}
