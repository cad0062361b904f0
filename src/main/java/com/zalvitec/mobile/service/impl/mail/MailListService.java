/*
 * Carries out message-list actions for one account. Local reads and writes go to a
 * SqliteMessageStore, folder lookups and unread counts go to a FolderStore, and server changes
 * start background tasks that receive a MailListParamInfo. Delete and spam target the folders of
 * type 4 and 5. The online variants change data locally through copyMessages, while the others
 * only queue a server "move" task through moveMessages. updateMessageAttributes keeps at most one
 * MailDetailLoadTask in flight by cancelling the previous one. The success toasts cast the context
 * to Activity.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Activity;
import android.content.Context;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailListParamInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.mail.data.MailDataStore;
import com.zalvitec.mobile.database2.SqliteMessageStore;
import com.zalvitec.mobile.mail.store.FolderStore;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.mail.action.MailDetailLoadTask;
import com.zalvitec.mobile.mail.action.MailListSyncTask;
import com.zalvitec.mobile.mail.action.MailListTask;
import com.zalvitec.mobile.transport.MailTransport;
import com.zalvitec.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MailListService {
    private MailDataStore messageStore;

    private FolderStore folderStore;

    private MailTransport appManager;

    /**
     * Cast to Activity when a toast is shown, so the toast-showing delete methods need an Activity
     * context.
     */
    private Context context;

    /**
     * The last MailDetailLoadTask started by updateMessageAttributes, kept so that the next call
     * can cancel it.
     */
    private MailDetailLoadTask syncTask = null;

    /**
     * A new instance is built for every attribute update and handed to the new task.
     */
    private MailListParamInfo listParam = null;

    public MailListService(Context context, String accountId, String domainId) {

        messageStore = new SqliteMessageStore(context, accountId, domainId);
        folderStore = new FolderStore(context, accountId, domainId);

        appManager = MailTransport.getInstance();

        this.context = context;
    }

    public Long findMessageId(MessageInfo messageInfo) {
        return messageStore.findMessageId(messageInfo);
    }

    public List getMessages(FolderInfo folderInfo, AccountInfo accountInfo) {
        return messageStore.listMessages(folderInfo, accountInfo);
    }

    public List searchMessages(String query, int start, int limit, long offset) {
        return messageStore.queryMessages(query, start, limit, offset);
    }

    /**
     * A null account returns false. Otherwise the messages go to the type 4 folder through
     * moveMessages, which only queues a server task and shows no toast.
     */
    public boolean deleteMessages(List messages, AccountInfo accountSession) {
        if (accountSession == null) {
            return false;
        }
        FolderInfo explTrash = folderStore.findFolder(Integer.valueOf(4), accountSession.getAccountId(), accountSession.getDomainId());
        return moveMessages(messages, explTrash, accountSession);
    }

    /**
     * Moves the messages locally through copyMessages. On success it shows the singular toast for
     * exactly one message and the plural toast otherwise; a failure shows none.
     */
    public boolean deleteMessages(List messages, AccountInfo accountSession, boolean online) {
        if (accountSession == null) {
            return false;
        }

        FolderInfo explTrash = folderStore.findFolder(Integer.valueOf(4), accountSession.getAccountId(), accountSession.getDomainId());
        boolean result = copyMessages(messages, explTrash, accountSession, online);
        if (result) {
            if (messages.size() == 1) {
                ToastUtils.showToast((Activity) context, context.getString(R.string.mail_detail_notice_delete_success));
            } else {
                ToastUtils.showToast((Activity) context, context.getString(R.string.mail_detail_notice_delete_success_plural));
            }
        }

        return result;
    }

    public boolean markAsSpam(List messages, AccountInfo accountSession) {
        if (accountSession == null) {
            return false;
        }
        // Type 5 is the folder used as the spam destination.
        FolderInfo explSpam = folderStore.findFolder(Integer.valueOf(5), accountSession.getAccountId(), accountSession.getDomainId());
        return moveMessages(messages, explSpam, accountSession);
    }

    public boolean markAsSpam(List messages, AccountInfo accountSession, boolean online) {
        if (accountSession == null) {
            return false;
        }
        FolderInfo explSpam = folderStore.findFolder(Integer.valueOf(5), accountSession.getAccountId(), accountSession.getDomainId());
        return copyMessages(messages, explSpam, accountSession, online);
    }

    public MessageInfo[] getMessagesPage(Long folderId, int start, Integer offset, int limit) {
        return messageStore.findMessages(folderId, start, offset, limit);
    }
    public MessageInfo[] getMessagesByIds(Long[] uIDs, FolderInfo currentFolder) {
        return messageStore.getMessagesByIds(uIDs, currentFolder);
    }
    public Long insertMessage(MessageInfo messageInfo) {
        return messageStore.insertMessage(messageInfo);
    }
    /**
     * Null or empty input returns false. The source folder is taken from the first message only,
     * so all messages are expected to share one folder. Unread counts are updated with mode 1 even
     * when the local move fails.
     */
    public boolean copyMessages(List messages, FolderInfo folderInfo, AccountInfo accountSession, boolean online) {
        if (messages == null || messages.size() == 0) {
            return false;
        }
        FolderInfo srcExpl = folderStore.findFolderById(((MessageInfo)messages.get(0)).getFolderId(), accountSession);
        boolean status = messageStore.moveMessages(messages, srcExpl, folderInfo, online);
        folderStore.updateUnreadCounts(folderInfo, messages, accountSession, 1);
        return status;
    }

    public boolean moveMessages(List messages, FolderInfo folderInfo, AccountInfo accountSession) {
        if (messages == null || messages.size() == 0) {
            return false;
        }

        // Ask the server to move the messages in a background task
        FolderInfo srcExpl = folderStore.findFolderById(((MessageInfo)messages.get(0)).getFolderId(), accountSession);
        List srcFolders = new ArrayList();
        // Builds a comma-separated uid list. For example, uids 7, 9 and 12 give "7", then "7,9",
        // then "7,9,12".
        String ids = "";
        for (Object message : messages) {
            MessageInfo messageInfo = (MessageInfo) message;
            srcFolders.add(srcExpl.getPath());
            if ("".equals(ids)) {
                ids += messageInfo.getUid();
            } else {
                ids += "," + messageInfo.getUid();
            }
        }

        MailListParamInfo param = new MailListParamInfo();
        param.setAction("move");
        param.setIdList(ids);
        param.setAccountId(accountSession.getAccountId());
        param.setDomainId(accountSession.getDomainId());
        param.setUserName(accountSession.getUserName());
        param.setSessionId(accountSession.getSessionId());
        param.setDestinationFolder(folderInfo.getPath());
        param.setFolderName(srcFolders);
        // The task runs in the background, so true is returned before the server answers.
        new MailListSyncTask(messages, param).executeCompat();

        return true;
    }

    public boolean updateMessageAttributes(List messages, FolderInfo folderInfo, int action, int flagged, int seen, boolean autoMove, AccountInfo accountSession, boolean online) {
        // Local flags are written first. The server update is queued only when that succeeds and
        // online is true.
        boolean result = messageStore.updateMessageFlags(messages, folderInfo, action, flagged, seen, online);
        if (result) {
            if (online) {
                List srcFolders = new ArrayList();
                String ids = "";
                for (Object message : messages) {
                    MessageInfo messageInfo = (MessageInfo) message;
                    srcFolders.add(folderInfo.getPath());

                    if ("".equals(ids)) {
                        ids += messageInfo.getUid();
                    } else {
                        ids += "," + messageInfo.getUid();
                    }
                }

                listParam = new MailListParamInfo();
                listParam.setAction("updateAttribute");
                listParam.setIdList(ids);
                // Fields are mapped as flagged to rank, seen to read and action to type.
                listParam.setRank(flagged);
                listParam.setRead(seen);
                listParam.setType(action);
                listParam.setAccountId(accountSession.getAccountId());
                listParam.setDomainId(accountSession.getDomainId());
                listParam.setUserName(accountSession.getUserName());
                listParam.setSessionId(accountSession.getSessionId());
                listParam.setAuto(autoMove);
                listParam.setFolderName(srcFolders);
                if (syncTask != null) {
                    // The previous task is asked to cancel before a new one starts with its own
                    // listParam.
                    syncTask.cancel(true);
                    syncTask = null;
                }

                syncTask = new MailDetailLoadTask(listParam);
                syncTask.executeCompat();
            }
        }
        return result;
    }

    public boolean removeMessages(List messages, FolderInfo folderInfo, AccountInfo accountSession, boolean online) {
        if (messages == null || messages.size() == 0) {
            return false;
        }

        // Unread counts are updated with mode 2.
        boolean status = messageStore.deleteMessages(messages, online);
        // Unread counts are updated with mode 2 whether or not deleteMessages succeeded.
        folderStore.updateUnreadCounts(folderInfo, messages, accountSession, 2);

        if (status) {
            if (messages.size() == 1) {
                ToastUtils.showToast((Activity) context, context.getString(R.string.mail_detail_notice_delete_success));
            } else {
                ToastUtils.showToast((Activity) context, context.getString(R.string.mail_detail_notice_delete_success_plural));
            }
        }
        return status;
    }

    /**
     * Unlike the online overload, this also deletes revisions, checks for no empty list and shows
     * no toast.
     */
    public boolean removeMessages(List messages, FolderInfo folderInfo, AccountInfo accountSession) {
        boolean status = messageStore.deleteMessagesAndRevisions(messages, folderInfo, accountSession);
        folderStore.updateUnreadCounts(folderInfo, messages, accountSession, 2);
        return status;
    }

    public boolean applyServerChanges(MessageInfo messageInfo) {
        return messageStore.applyServerChanges(messageInfo);
    }

    /**
     * ids holds MessageInfo objects, from which uids are joined with commas as in moveMessages.
     * There is no null check on accountSession here. The folder name is sent only when
     * currentFolder is non-null.
     */
    public boolean deleteMessagesPermanently(List ids, FolderInfo currentFolder, AccountInfo accountSession) {
        String idList = "";
        for (Object id : ids) {
            MessageInfo messageInfo = (MessageInfo) id;
            if ("".equals(idList)) {
                idList += messageInfo.getUid();
            } else {
                idList += "," + messageInfo.getUid();
            }
        }
        MailListParamInfo param = new MailListParamInfo();
        param.setAction("delmsg");
        param.setIdList(idList);
        param.setAccountId(accountSession.getAccountId());
        param.setDomainId(accountSession.getDomainId());
        param.setUserName(accountSession.getUserName());
        param.setSessionId(accountSession.getSessionId());
        if (currentFolder != null) {
            List srcFolders = new ArrayList();
            srcFolders.add(currentFolder.getPath());
            param.setFolderName(srcFolders);
        }
        MailListTask listTask = new MailListTask(param);
        listTask.executeCompat(new String[0]);

        // Always returns false, whatever the queued task does later, so the value cannot signal
        // success.
        return false;
    }

}
