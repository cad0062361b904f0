/*
 * Keeps a local SQLite copy of mail messages, their attachments and a per-message revision log of
 * changes made while the app cannot reach the server. Flag updates, moves and deletes change rows
 * in the message table. When not online they then call saveRevision, which merges the new change
 * set into the one revision row for that message, or removes that row once nothing is left to
 * replay. listMessages reads those revisions back alongside message columns for synchronisation,
 * and applyServerChanges writes a server result into the message row and then drops its revision.
 * Read methods build MessageInfo objects through fillMessageFromCursor, and most methods catch
 * their own exceptions, logging them and returning false, null or whatever was read so far instead
 * of throwing.
 */
package com.zalvitec.mobile.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.mail.SyncMessageInfo;
import com.zalvitec.mobile.database.MailDatabase;
import com.zalvitec.mobile.database.MessageQueryBuilder;
import com.zalvitec.mobile.mail.data.MailDataStore;
import com.zalvitec.mobile.mail.flag.MessageFlag;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.database.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implements MailDataStore on top of the database connection and closeCursor helper inherited from
 * SqliteDatabaseManager.
 */
public class SqliteMessageStore extends SqliteDatabaseManager implements MailDataStore {

    private static final String TAG = SqliteMessageStore.class.getName();
    
    public SqliteMessageStore(Context context, String dbName, String dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * create a revision record if there are differences between local storage and remote
     *
     * @param localMessage the message recently retrieved from the database
     * @param previousFolder the original folder the local message was retrieved from
     *
     * @return whether or not the revision was saved
     */

    private boolean saveRevision(MessageInfo localMessage, FolderInfo previousFolder) {

        // Stays true unless an exception is thrown; the three callers in this class ignore the
        // returned value.
        boolean result = true;
        try {

            // check for an existing revision
            SyncMessageInfo existingRevision = findRevision(localMessage);

            // setup revision values to be saved to the database
            ContentValues values = new ContentValues();
            // Links the revision row to its message row; it is put in every branch, so an insert
            // creates the link and an update rewrites the same value.
            values.put("local_message_id", localMessage.getId());

            // if we are moving folders
            if (previousFolder != null) {

                // if the existing revision already has a record for a change in folder
                if (existingRevision != null && existingRevision.getOldFolderPath() != null && existingRevision.getOldFolderPath().equals(localMessage.getFolderName())) {

                    // mark the message as back to the original folder
                    localMessage.setChanges(new MessageFlag[]{
                            MessageFlag.MOVED
                    }, false);
                }
                else {
                    // Records the source folder so the offline move can be replayed. It is skipped
                    // when the existing revision's old path equals the message's current folder
                    // name. For example, a move from A to B stores old path A. A later move back
                    // to A arrives with folder name A (moveMessages sets it to the destination
                    // first), so MOVED is cleared instead and the stored old path is left
                    // untouched.
                    values.put("old_folder_path", previousFolder.getPath());
                }
            }

            // get a concatenated string with the changes to the local message
            String changes = localMessage.getChangesString();

            // decide whether to insert or attempt update
            if (existingRevision == null) {
                // First revision for this message: the change string is stored as is and SQLite
                // assigns the row id.
                values.put("changes", changes);
                database.insert("revision_message", null, values);
            } else {

                // Folds the message's current changes into the stored ones; the merged string, not
                // the raw one, is what gets written.
                existingRevision.mergeChanges(changes);
                changes = existingRevision.getChangesString();

                // An empty merged string means no change is left to replay, so the row is deleted
                // rather than kept with empty changes.
                if (!StringUtils.isEmpty(changes)) {
                    values.put("changes", changes);
                    database.update("revision_message", values, "_id=?", new String[]{
                            String.valueOf(existingRevision.getId())
                    });
                } else {
                    // no more revisions to track delete
                    database.delete("revision_message", "_id=?", new String[]{
                            String.valueOf(existingRevision.getId())
                    });
                }
            }
        } catch (Exception e){
            // Any failure is logged and reported as false; no revision row is guaranteed to have
            // been written.
            Log.e("", e.getMessage());
            result = false;
        }

        return result;
    }

    @Override
    public Long insertMessage(MessageInfo msg) {
        // Stays null only when an exception is thrown before insert returns.
        Long msgId = null;
        try {
            ContentValues values = toContentValues(msg);

            msgId = database.insert("message", "_id", values);
            // The new row id is set on msg before attachments are written, because each attachment
            // row takes message.getId() as its message_id.
            msg.setId(msgId);

            insertAttachments(msg);

        } catch(Exception e) {
            Log.e("", "", e);
        }

        return msgId;
    }

    /**
     * retrieve all of the local messages for the given folder
     *
     * @param folder the folder information to retrieve local messages for
     * @param account the account information to retrieve messages for
     *
     * @return a <b>not</b> synchronized list of {@link com.zalvitec.mobile.bizbean.mail.SyncMessageInfo SyncMessageInfo}
     * objects for all of the given messages
     */
    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public List listMessages(FolderInfo folder, AccountInfo account) {
        // Returned even on failure, holding whatever rows were read before the exception.
        List<SyncMessageInfo> syncMessages = new ArrayList<SyncMessageInfo>();
        Cursor cursor = null;

        try{
            // The folder id and folder path are bound in this order to the query's placeholders.
            cursor = database.rawQuery(MailDatabase.messageRevisionsQuery, new String[]{
                    String.valueOf(folder.getId()),
                    folder.getPath()
            });

            while(cursor.moveToNext()) {
                SyncMessageInfo syncMessage = new SyncMessageInfo();

                syncMessage.setMesId(cursor.getString(cursor.getColumnIndex("message_id")));
                syncMessage.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                // The change string is loaded first because every isSet check below reads it.
                syncMessage.setChanges(cursor.getString(cursor.getColumnIndex("changes")));

                // if the flag has been set
                if (syncMessage.isSet(MessageFlag.FLAGGED)) {
                    // Each attribute column is copied only when its flag appears in the changes,
                    // so unchanged attributes keep their SyncMessageInfo defaults.
                    syncMessage.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                }

                // if the star has been set
                if (syncMessage.isSet(MessageFlag.STARRED)) {
                    syncMessage.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                }

                // if the message has been marked as seen
                if (syncMessage.isSet(MessageFlag.SEEN)) {
                    // The read column holds 1 for seen; any other value maps to false.
                    syncMessage.setSeen(cursor.getInt(cursor.getColumnIndex("read")) == 1);
                }

                // if the message has been (or will be) marked as moved or deleted
                if (syncMessage.isSet(MessageFlag.MOVED) || syncMessage.isSet(MessageFlag.DELETED)) {
                    // The old folder path is needed to replay both moves and deletes against the
                    // server's original folder.
                    syncMessage.setOldFolderPath(cursor.getString(cursor.getColumnIndex("old_folder_path")));
                }

                // getColumnIndex returns -1 when the query result has no folder_path column, so
                // the folder name is only set when that column exists.
                if (cursor.getColumnIndex("folder_path") > -1) {
                    syncMessage.setFolderName(cursor.getString(cursor.getColumnIndex("folder_path")));
                }

                syncMessage.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));

                syncMessages.add(syncMessage);
            }

        } catch(Exception e) {
            Log.e("", "", e);
        } finally {
            // Runs on both the success and the failure path.
            closeCursor(cursor);
        }

        return syncMessages;
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public List queryMessages(String subject, int filter, int period, long folderId) {

        // A blank or null subject skips the query entirely and yields an empty list.
        List messages = new ArrayList();
        Cursor cursor = null;

        try {
            if (!StringUtils.isBlank(subject)) {
                //Initial the query with message ids that are used to query table to
                //get message info to show up on the list screen
                String query = MessageQueryBuilder.buildMessageQuery(subject, filter, period, folderId);
                // No bind arguments are passed because the builder returns complete SQL text.
                cursor = database.rawQuery(query, null);
                while(cursor.moveToNext()) {
                    MessageInfo msg = new MessageInfo();
                    // The folder id comes from the argument because fillMessageFromCursor does not
                    // read it from the row.
                    msg.setFolderId(folderId);
                    fillMessageFromCursor(msg, cursor);
                    //Add message to mail list
                    messages.add(msg);
                }
            }
        } catch(Exception e) {
            Log.e("", "", e);
        } finally {
            closeCursor(cursor);
        }

        return messages;
    }

    /**
     * Copies the current cursor row into messageInfo. The caller must have positioned the cursor
     * on a row that has every column read here except folderName, which is optional. Exceptions
     * are not caught here; the calling methods catch them.
     */
    public void fillMessageFromCursor(MessageInfo messageInfo, Cursor cursor) {
        messageInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        messageInfo.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
        messageInfo.setMesId(cursor.getString(cursor.getColumnIndex("message_id")));

        String sJect = cursor.getString(cursor.getColumnIndex("subject"));
        // A null subject becomes an empty string so list display never sees null.
        messageInfo.setSubject(sJect == null ? "" : sJect);

        messageInfo.setSenderStr(cursor.getString(cursor.getColumnIndex("sender")));
        messageInfo.setDate(cursor.getLong(cursor.getColumnIndex("date")));

        //Format message date
        MailSettingsInfo setting = DubuApplication.getInstance().getMailSettings();
        // The date column holds epoch milliseconds.
        Date messageDate = new Date(messageInfo.getDate().longValue());
        // Messages from today show only a time; older ones show a date. Without mail settings the
        // fallbacks apply: a message from today is formatted with h:mm a, one from last week with
        // dd-MM-yyyy.
        if (DateHelper.isToday(messageDate)) {
            String dt = DateFormatHelper.formatDate(messageDate, setting != null ? setting.getHourFormat() : "h:mm a");
            messageInfo.setDtStr(dt);
        } else {
            String dt = DateFormatHelper.formatDate(messageDate, setting != null ? setting.getShortFormat() : "dd-MM-yyyy");
            messageInfo.setDtStr(dt);
        }

        String textContent = cursor.getString(cursor.getColumnIndex("text_content"));
        // A null text body is stored on the object as an empty string.
        messageInfo.setTextContent(textContent == null ? "" : textContent);

        messageInfo.setStar(cursor.getInt(cursor.getColumnIndex("star")));
        messageInfo.setAttachment(cursor.getInt(cursor.getColumnIndex("has_attachment")));
        Integer seen = cursor.getInt(cursor.getColumnIndex("read"));
        // Only the value 1 counts as seen.
        messageInfo.setSeen((seen == 1) ? true : false);

        //Save status field
        messageInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        //Set folder name
        if (cursor.getColumnIndex("folderName") >= 0) {
            // Only queries that select a folderName column fill this; otherwise the folder name is
            // left unset.
            messageInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folderName")));
        }
    }

    @Override
    public boolean moveFolder(FolderInfo folder, FolderInfo destFolder) {
        // Reassigns every message row from one folder id to another in a single update.
        boolean result = true;
        if (folder == null || destFolder == null){
            // Null input returns false without opening a transaction.
            return false;
        }
        try {
            // Wraps the update so a failure rolls back instead of leaving a partial reassignment.
            database.beginTransaction();

            // change folder to destination folder in local
            ContentValues values = new ContentValues();
            values.put("local_folder_id", destFolder.getId());
            long num = database.update("message", values, "local_folder_id=?",
                    new String[]{folder.getId().toString()});
            if (num == 0) {
                // An empty source folder yields false even though the transaction still commits.
                result = false;
            }
            // Marks the transaction for commit; if an exception skips this line, endTransaction
            // rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public boolean updateMessageFlags(List messages, FolderInfo folder, int type, int star, int seen, boolean onlineMode) {
        // False when no row matched or an exception was thrown.
        boolean result = true;
        try{

            ContentValues values = new ContentValues();
            // Type 1 updates the star column and type 3 the read column; any other type writes
            // only modify_time.
            if (type == 1){
                values.put("star", star);
            } else if (type == 3){
                values.put("read", seen);
            }

            // Builds a comma-separated id list; messages with ids 4 and 9 give "4,9".
            String msgIds = "";
            Iterator it = messages.iterator();
            while(it.hasNext()) {
                MessageInfo message = (MessageInfo)it.next();
                if ("".equals(msgIds)){
                    msgIds += message.getId().toString();
                } else {
                    msgIds += "," + message.getId().toString();
                }

                if (type == 1) {
                    // Records the change on each in-memory message so saveRevision can store it if
                    // offline.
                    message.setChanges(new MessageFlag[]{
                            MessageFlag.STARRED
                    }, true);
                } else if (type == 3) {
                    // A seen value of 1 records SEEN as set; any other value records it as
                    // cleared.
                    if (seen == 1) {
                        message.setChanges(new MessageFlag[]{
                                MessageFlag.SEEN
                        }, true);
                    } else {
                        message.setChanges(new MessageFlag[]{
                                MessageFlag.SEEN
                        }, false);
                    }
                }
            }

            // The modification time in milliseconds is written with the flag change.
            values.put("modify_time", new Date().getTime());

            String query = "_id IN(?)";

            // Replaces the single placeholder with the joined ids, so "_id IN(?)" becomes "_id
            // IN(4,9)" and no bind arguments are passed.
            query = query.replace("?", msgIds);
            long num = database.update("message", values, query, null);
            // Zero updated rows reports false, but revisions are still saved below.
            if (num <= 0) {
                result = false;
            }

            // if we can't talk to the server, record the change as a revision
            if (!onlineMode) {
                // A second pass runs after the update so every message's changes, set in the first
                // loop, are stored as revisions.
                Iterator itUpdateMessages = messages.iterator();
                MessageInfo message;
                while(itUpdateMessages.hasNext()) {
                    message = (MessageInfo)itUpdateMessages.next();
                    saveRevision(message, null);
                }
            }
        } catch(Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public boolean deleteMessagesAndRevisions(List messages, FolderInfo sourceFolder, AccountInfo account) {
        boolean result = true;
        try {
            // The ids are collected once and reused for both the message delete and the revision
            // delete.
            Long[] msgIds = new Long[messages.size()];
            for (int i=0; i < msgIds.length; i++) {
                MessageInfo message = (MessageInfo)messages.get(i);
                msgIds[i] = message.getId();
            }
            String whereClause = "_id IN(?)";
            // StringUtils.join turns ids 3 and 7 into "3,7", giving "_id IN(3,7)".
            whereClause = whereClause.replace("?", StringUtils.join(msgIds, ","));
            database.delete("message", whereClause, null);

            // Revisions are removed by the same local message ids, so nothing about these messages
            // is left for synchronisation.
            deleteRevisions(msgIds);

        } catch (Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }

        return result;
    }

    @Override
    public boolean moveMessages(List messages, FolderInfo sourceFolder, FolderInfo destFolder, boolean onlineMode) {
        boolean result = true;
        try{
            ContentValues values = new ContentValues();
            // Only the folder link and modify_time change; all other message columns stay as
            // stored.
            values.put("local_folder_id", destFolder.getId());
            values.put("modify_time", new Date().getTime());

            // Same comma-separated id list as in updateMessageFlags.
            String msgIds = "";
            Iterator it = messages.iterator();
            while(it.hasNext()) {
                MessageInfo message = (MessageInfo)it.next();
                if ("".equals(msgIds)){
                    msgIds += message.getId().toString();
                } else {
                    msgIds += "," + message.getId().toString();
                }
            }

            String whereClause = "_id IN(?)";
            whereClause = whereClause.replace("?", msgIds);
            long num = database.update("message", values, whereClause, null);
            // Zero updated rows reports false, but revisions are still recorded when offline.
            if (num <= 0) {
                result = false;
            }

            // if we can't talk to the server, record the change as a revision
            if (!onlineMode) {

                MessageInfo message;
                Iterator itMessages = messages.iterator();
                while(itMessages.hasNext()) {

                    message = (MessageInfo)itMessages.next();
                    // MOVED is marked and the folder name is set to the destination path before
                    // saveRevision, which compares that name with any stored old path to detect a
                    // move back.
                    message.setChanges(new MessageFlag[]{
                            MessageFlag.MOVED
                    }, true);
                    message.setFolderName(destFolder.getPath());
                    // The source folder is passed so its path can be stored as the revision's old
                    // folder path.
                    saveRevision(message, sourceFolder);
                }
            }

        } catch(Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public boolean deleteMessages(List messages, boolean onlineMode) {
        boolean result = true;
        try {
            String strDeleteIds = "";
            Iterator it = messages.iterator();
            while(it.hasNext()) {
                MessageInfo message = (MessageInfo)it.next();
                if ("".equals(strDeleteIds)){
                    strDeleteIds += message.getId().toString();
                } else {
                    strDeleteIds += "," + message.getId().toString();
                }
            }
            String whereClause = "_id IN(?)";
            whereClause = whereClause.replace("?", strDeleteIds);

            // Rows are deleted before revisions are saved; saveRevision works only from each
            // in-memory message's id and changes, so the missing row does not matter.
            database.delete("message", whereClause, null);
            MessageInfo message;

            // if we can't talk to the server, record the change as a revision
            if (!onlineMode) {

                Iterator itMessages = messages.iterator();
                while(itMessages.hasNext()) {

                    message = (MessageInfo)itMessages.next();
                    // No change flag is set here, so each revision holds whatever changes the
                    // caller already put on the message.
                    saveRevision(message, null);
                }
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }

        return result;
    }

    public boolean deleteRevisions(Long[] msgIds) {
        boolean result = true;
        try {
            // Ids 3 and 7 give "3,7", so the where clause becomes "local_message_id IN(3,7)".
            String strDeleteRevisionIds = StringUtils.join(msgIds, ",");

            database.delete("revision_message", "local_message_id IN(?)".replace("?", strDeleteRevisionIds), null);

        } catch(Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * retrieve local messages for the selected folder
     *
     * @param folderId The folder id to retrieve local messages for
     * @param begin the initial message to start retrieving 
     * @param limit the number of messages to show at a time
     *
     * @return an array of {@link com.zalvitec.mobile.bizbean.mail.MessageInfo MessageInfo} objects representing
     * local messages
     */
    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public MessageInfo[] findMessages(Long folderId, int begin, Integer limit, int sortType) {

        // Raw list filled by the cursor loop and converted to an array on return.
        List messages = new ArrayList();
        // Empty array used only as the element type for toArray.
        MessageInfo[] msgs = {
            };
        Cursor cursor = null;
        try {

            // setup the base query and arguments
            String baseQuery = MailDatabase.messagesInFolderQuery;
            // The ordering clause depends on sortType and is placed before LIMIT and OFFSET.
            String orderClause = MessageQueryBuilder.orderByClause(sortType);
            String extraArgsQuery = " LIMIT ? OFFSET ? ";
            // The argument order must match the placeholders: folder id first, then limit, then
            // offset. With begin 20 and limit 10, rows 21 to 30 of the ordered result are
            // returned.
            String[] queryArgs = new String[] {
                String.valueOf(folderId),
                String.valueOf(limit),
                String.valueOf(begin)
            };

            String query = baseQuery + orderClause + extraArgsQuery;
            cursor = database.rawQuery(query, queryArgs);
            while(cursor.moveToNext()) {

                MessageInfo msg = new MessageInfo();
                msg.setFolderId(folderId);
                fillMessageFromCursor(msg, cursor);

                messages.add(msg);
            }

        } catch(Exception e) {
            Log.e("", "", e);
        } finally {
            closeCursor(cursor);
        }

        // An empty array is returned when nothing matched or the query failed before any row was
        // read.
        return (MessageInfo[])messages.toArray(msgs);
    }

    /**
     * retrieve local messages using the unique identifiers provided
     *
     * @param uids the unique identifiers wrapped in a Long array
     * @param folder the folder where the messages being searched on
     *
     * @return an array of {@link com.zalvitec.mobile.bizbean.mail.MessageInfo MessageInfo} objects representing
     * local messages, <b>not</b> synchronized
     */
    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public MessageInfo[] getMessagesByIds(Long[] uids, FolderInfo folder) {

        Cursor cursor = null;
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        MessageInfo[] msgs = new MessageInfo[] {
        };

        // The folder id is read outside the try, so a null folder or null id propagates to the
        // caller as an exception.
        long folderId = folder.getId();
        try {
            String query = MailDatabase.messagesInFolderByUidsQuery;
            // The folder id and the joined uids are written into the SQL text. The selected
            // columns omit folderName, so fillMessageFromCursor leaves the folder name unset.
            query = " SELECT _id, message_id, uid, subject, read, flag, text_content, attachment_count, star, date, has_attachment, sender, status  FROM message " + " WHERE local_folder_id = " + folderId + " AND uid IN ( " + StringUtils.join(uids, ",") + " )";
            cursor = database.rawQuery(query, null);
            while(cursor.moveToNext()) {

                MessageInfo msg = new MessageInfo();
                msg.setFolderId(folder.getId());
                fillMessageFromCursor(msg, cursor);

                messages.add(msg);
            }

        } catch(Exception e) {
            Log.e("", "", e);
        } finally {
            closeCursor(cursor);
        }

        return messages.toArray(msgs);
    }

    /**
     * Maps a message to message-table columns for both insert and update; modify_time is not
     * included.
     */
    public ContentValues toContentValues(MessageInfo message) {
        ContentValues values = new ContentValues();

        values.put("message_id", message.getMesId());
        values.put("local_folder_id", message.getFolderId());
        values.put("uid", message.getUid());
        // HTML entities in the subject are unescaped before storage, so "&amp;" is stored as "&".
        values.put("subject", StringEscapeUtils.unescapeHtml(message.getSubject()));
        values.put("date", message.getDate());
        values.put("flag", message.getFlag());

        //Store message body as text and html content
        if (!StringUtils.isBlank(message.getHtmlContent())) {
            // html_content is put only when non-blank, so an update with no HTML leaves the stored
            // column unchanged.
            values.put("html_content", message.getHtmlContent());
        }
        values.put("text_content", message.getTextContent());

        values.put("attachment_count", message.getAttachment());
        values.put("star", message.getStar());
        values.put("sender", message.getSenderStr());
        if (message.isAttachedFile()) {
            // Booleans are stored as 1 or 0, matching the checks for 1 in fillMessageFromCursor.
            values.put("has_attachment", 1);
        } else {
            values.put("has_attachment", 0);
        }
        if (message.isSeen()) {
            values.put("read", 1);
        } else {
            values.put("read", 0);
        }

        values.put("to_list", message.getToList());
        values.put("cc_list", message.getCcList());
        values.put("bcc_list", message.getBccList());
        values.put("status", message.getStatus());

        return values;
    }

    public long insertAttachments(MessageInfo message) {
        // Returns the row id of the last attachment inserted, or -1 when the message has no
        // attachments or an exception occurs before any insert.
        long index = -1L;
        try {
            List attachments = message.getAttachmentInfo();
            if (attachments != null && attachments.size() != 0) {
                index = -1L;
                for (int i = 0; i < attachments.size(); i++) {
                    AttachmentInfo item = (AttachmentInfo)attachments.get(i);
                    ContentValues cv = new ContentValues();
                    // The message must already have its database id, since it becomes each
                    // attachment's message_id.
                    cv.put("message_id", message.getId());
                    cv.put("name", item.getFileName());
                    cv.put("mime_type", item.getFileType());
                    cv.put("size", item.getSize());
                    index = database.insert("attachment", null, cv);
                }

            }
        } catch(Exception e) {
            Log.e("", "", e);
        }

        return index;
    }

    @Override
    public Long findMessageId(MessageInfo message) {

        Long msgId = null;
        if (message != null) {
            Cursor cursor = null;
            try {

                // The header message id is preferred; without one, the lookup falls back to uid
                // together with folder id.
                if (!StringUtils.isEmpty(message.getMesId())) {
                    cursor = database.rawQuery(MailDatabase.messageByMessageIdQuery, new String[] {
                            message.getMesId()
                    });
                } else {
                    cursor = database.rawQuery(MailDatabase.messageByUidQuery, new String[] {
                            String.valueOf(message.getUid()), String.valueOf(message.getFolderId())
                    });
                }

                while(cursor.moveToNext()) {
                    // When several rows match, the last row's id wins; null is returned when none
                    // match.
                    msgId = cursor.getLong(cursor.getColumnIndex("_id"));
                }

            } catch(Exception e) {
                Log.e("", "", e);
            } finally {
                this.closeCursor(cursor);
            }
        }

        return msgId;
    }

    /**
     * update or delete a message in the local database according to its changes, then remove its revision
     *
     * @param msg the message being updated or deleted
     *
     * @return whether or not the operation was a success
     */
    @Override
    public boolean applyServerChanges(MessageInfo msg) {
        boolean result = true;
        try {
            boolean remoteDeleted = false;
            ContentValues values = new ContentValues();
            MessageFlag[] changes = msg.getChanges();
            // Each change flag selects which columns would be written; the loop order matches the
            // flag order in the message.
            if (changes != null && changes.length > 0) {
                for (int i=0; i < changes.length; i++){
                    MessageFlag flag = changes[i];
                    if (flag.equals(MessageFlag.SEEN)){
                        if (msg.isSeen()){
                            values.put("read", 1);
                        } else {
                            values.put("read", 0);
                        }
                    } else if (flag.equals(MessageFlag.FLAGGED)){
                        values.put("flag", msg.getFlag());
                    } else if (flag.equals(MessageFlag.STARRED)){
                        values.put("star", msg.getStar());
                    } else if (flag.equals(MessageFlag.MOVED)){
                        values.put("local_folder_id", msg.getFolderId());
                    } else if (flag.equals(MessageFlag.DELETED)){
                        remoteDeleted = true;
                        // A DELETED flag ends the scan, because the row is removed and no other
                        // change matters.
                        break;
                    }
                }
            }
            if (!remoteDeleted) {
                values.put("modify_time", msg.getModifyTime());
                // values is replaced by toContentValues(msg), so the update writes every column
                // produced from msg, including flags and folder.
                values = toContentValues(msg);
                String whereClause = "_id = ?";
                database.update("message", values, whereClause, new String[]{
                        msg.getId().toString()
                });
            } else {
                String whereClause = "_id = ?";
                database.delete("message", whereClause, new String[]{
                        msg.getId().toString()
                });
            }

            // The revision is dropped after both the update and the delete paths so the change is
            // not replayed; an exception before this line leaves it in place and returns false.
            deleteRevision(msg);
        } catch (Exception e) {
            Log.e("", "", e);
            result = false;
        }
        return result;
    }

    public boolean deleteRevision(MessageInfo msg){
        boolean result = true;
        try{
            // Removes every revision row for the message id; nothing happens if none exists.
            database.delete("revision_message", "local_message_id = ?", new String[]{
                    String.valueOf(msg.getId())
            });
        } catch (Exception e) {
            Log.e("", e.getMessage());
            result = false;
        }
        return result;
    }

    public SyncMessageInfo findRevision(MessageInfo localMessage) {

        SyncMessageInfo syncMessage = null;
        if (localMessage != null) {
            Cursor cursor = null;
            try {
                // Revisions are looked up by the local message id.
                cursor = database.rawQuery(MailDatabase.revisionsByMessageQuery, new String[] {
                        String.valueOf(localMessage.getId())
                });

                while(cursor.moveToNext()) {
                    // A new object is made per row, so if several rows match, the last one is
                    // returned; null means the message has no revision.
                    syncMessage = new SyncMessageInfo();

                    syncMessage.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    syncMessage.setLocalMessageId(cursor.getLong(cursor.getColumnIndex("local_message_id")));
                    syncMessage.setChanges(cursor.getString(cursor.getColumnIndex("changes")));
                    syncMessage.setOldFolderPath(cursor.getString(cursor.getColumnIndex("old_folder_path")));
                }

            } catch(Exception e) {
                Log.e("", "", e);
            } finally {
                this.closeCursor(cursor);
            }
        }

        return syncMessage;
    }
}
