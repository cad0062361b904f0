/*
 * Keeps one mail folder's local message store in step with the mail server from a background task.
 * getInstance hands out a single shared task and replaces it if it is running or finished. When
 * the task runs, synchronizeMail reads the current folder from FolderManager. If that folder
 * already has a revision, it first applies deletions from the server, then pushes local messages
 * in batches and raises the stored revision. Every run then pages the server list backwards
 * through fetchMailPage and handleListResponse, saving parsed messages through the message service
 * and notifying the list controller when one is on screen.
 */
package com.zalvitec.mobile.service.impl.mail;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.database.DateFormatHelper;
import com.zalvitec.mobile.database.DateHelper;
import com.zalvitec.mobile.database.OperationStatus;
import com.zalvitec.mobile.mail.flag.MessageFlag;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.mail.MailCallback;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors only store the context and look up FolderManager, so setAccountInfo,
 * setFolderDao and setMessageDao must be called before the task runs; the sync steps dereference
 * all three.
 */
public class MailListSyncTask extends CompatAsyncTask {
    private AccountInfo accountInfo;
    /**
     * Only set in synchronizeMail when the foreground activity is MailManagerActivity; while null,
     * every UI callback is skipped.
     */
    private MailListController mailView = null;
    private Context context = null;
    /**
     * Public so a caller can supply it; otherwise syncDeletedMessages creates it from the
     * controller's adapter the first time it is needed.
     */
    public MailCallback listView;
    /**
     * Number of messages received so far in this run. It can be seeded from the first task
     * parameter, and fetchMailPage uses it to work out the next window.
     */
    private int fetchedCount = 0;
    private FolderInfo currentFolder = null;
    /**
     * Revision reported by the last successful list response; syncRevision copies it into the
     * folder only when it is higher.
     */
    private long folderRevision = 0;
    /**
     * True from startFullSync until the first page that holds messages; while it is set,
     * handleListResponse also updates the folder's total and unread counts.
     */
    private boolean fullSync = false;
    private MailListService messageDao;
    private FolderService folderDao;
    private FolderManager mailDb = null;
    private MailTransport httpClient = MailTransport.getInstance();
    /**
     * Shared task returned by getInstance; it is replaced rather than reused once it has run.
     */
    static MailListSyncTask instance = null;
    private MailListSyncTask(Context context){
        this.context = context;
        mailDb = FolderManager.getInstance(this.context);
    }

    public MailListSyncTask(Context context, boolean flag){
        this.context = context;
        mailDb = FolderManager.getInstance(this.context);
    }

    /**
     * A running task is cancelled, its view is told loading is complete, and a fresh task replaces
     * it. That fresh task is PENDING, so the next check returns it. A PENDING task is handed back
     * unchanged, so repeated calls before execute share one task. FINISHED or absent tasks are
     * replaced.
     */
    public static MailListSyncTask getInstance(Context context){
        if(instance != null && instance.getStatus() == AsyncTask.Status.RUNNING){
            instance.cancel(true);
            instance.refreshView();
            // Return new task
            instance = new MailListSyncTask(context);
        }
        if(instance != null && instance.getStatus() == AsyncTask.Status.PENDING){
            return instance;
        }
        if(instance != null && instance.getStatus() == AsyncTask.Status.FINISHED){
            instance = new MailListSyncTask(context);
        }
        if(instance == null){
            instance = new MailListSyncTask(context);
        }
        return instance;
    }

    /**
     * A missing "mailList" key makes getJSONArray throw, which is caught and yields null. Entries
     * that parseMessage rejects are skipped, so the list can be shorter than the array.
     */
    private List parseMailList(JSONObject jsonResult){
        List messageList = null;
        try {
            JSONArray jsonArr = jsonResult.getJSONArray("mailList");
            if(jsonArr == null){
                return messageList;
            }
            if(jsonArr != null){
                messageList = new ArrayList();
                for (int i = 0; i < jsonArr.length(); i++) {
                    MessageInfo msgInfo = parseMessage(jsonArr.getJSONObject(i));
                    if(msgInfo != null){
                        messageList.add(msgInfo);
                    }
                }
            }
        } catch(JSONException ex) {
            // Any parse failure discards the whole page, and the caller treats a null list as a
            // page without messages.
            Log.e("", "", ex);
            messageList = null;
        }
        return messageList;
    }

    // Hook called after each server request; does nothing
    private void onPageLoaded(){
    }

    /**
     * Pages backwards from the end of the folder and calls itself again after each successful
     * page. It stops when the request fails, the task is cancelled, no network is found, the start
     * position drops to zero or below, a page adds no messages, or fetchedCount reaches a multiple
     * of 150. Exceptions are only printed.
     */
    private void fetchMailPage(Long startRecord){
        // The first call, with fetchedCount 0, sends no itemFrom, so the server picks the first
        // page.
        try {
            if(!isCancelled()){
                String mailListUrl = AppConfig.baseUrl + "mobileMailList.html" + "?" ;
                Map param = new HashMap();
                param.put("action", "getMailList");
                param.put("acctInfo", accountInfo);
                param.put("pagingOption", String.valueOf(1));
                param.put("folderName", currentFolder.getPath());
                param.put("typeFolder", String.valueOf(currentFolder.getType()));

                if(this.fetchedCount > 0){
                    // Example with 100 messages in the folder and 30 already fetched: itemFrom is
                    // 70, becomes 41 after the next step, and asks for messages 41 to 70. At 60
                    // fetched it becomes 11. At 90 fetched, 10 - 30 + 1 is -19, which is clamped
                    // to 1.
                    Long itemFrom = (long) (currentFolder.getTotal() - this.fetchedCount);
                    // Once everything counted in the folder total has been fetched, paging ends
                    // here.
                    if(itemFrom <= 0){
                        return;
                    }
                    itemFrom = itemFrom - 30 + 1;
                    itemFrom =  itemFrom <= 0 ? 1 : itemFrom;
                    param.put("itemFrom", String.valueOf(itemFrom));
                }
                if(!isCancelled() && NetworkUtils.isNetworkConnected(context)){
                    String reponseStr = (String) httpClient.requestJson(mailListUrl, param, String.class);
                    onPageLoaded();
                    // Kept so that a successful response that adds no messages ends the recursion
                    // instead of repeating the same request.
                    int countBefore = this.fetchedCount;
                    if(!isCancelled() && this.handleListResponse(reponseStr) == OperationStatus.SUCCESS.getCode() && !isCancelled()){
                        onPageLoaded();
                        // The chain also pauses at every multiple of 150. With 30-message pages
                        // that is after five pages, and a later call can continue from the stored
                        // fetchedCount.
                        if(fetchedCount%150 != 0 && fetchedCount != countBefore){
                            fetchMailPage(startRecord);
                        }
                    }
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the list from last to first. A message that findMessageId gives an id for is treated as
     * already known. Only messages inserted through insertMessage count as changes. A null or
     * empty list returns false.
     */
    private boolean saveMessages(List dataSource){
        // The list is walked from the end, so messages are stored in reverse of the server's
        // order. Known messages receive their local id and have the server's state applied, which
        // does not count as a change.
        boolean hasChanges = false;
        if(dataSource != null && dataSource.size() != 0){
            int size = dataSource.size();
            for(int i = size - 1; i >= 0; i--){
                MessageInfo message =   (MessageInfo) dataSource.get(i);
                Long id = messageDao.findMessageId(message);
                if(id != null){
                    message.setId(id);
                    messageDao.applyServerChanges(message);
                }else{
                    messageDao.insertMessage(message);
                    hasChanges = true;
                }

            }
        }
        return hasChanges;
    }

    /**
     * Keys read with plain getters are required: sender, attachedFile, date, rank, receiver,
     * ccList, subject and status. If any is absent, the exception is caught and the message
     * becomes null. The other keys are optional.
     */
    private MessageInfo parseMessage(JSONObject msgJSON){
        MessageInfo msg = null;
        if(msgJSON != null){
            msg = new MessageInfo();
            // The folder id comes from currentFolder, so this must run only after synchronizeMail
            // has loaded it.
            msg.setFolderId(currentFolder.getId());
            try {
                if(msgJSON.has("uid")) {
                    msg.uid = msgJSON.getLong("uid");
                }
                if(msgJSON.has("messageId")) {
                    msg.mesId = msgJSON.getString("messageId");
                }
                msg.setSenderStr(StringEscapeUtils.unescapeHtml(msgJSON.getString("sender")));
                String attached = msgJSON.getString("attachedFile");
                // Only the exact text "true" marks an attachment, and that also sets the numeric
                // attachment flag to 1.
                if(attached != null && "true".equals(attached)){
                    msg.setAttachedFile(true);
                    msg.setAttachment(1);
                }else{
                    msg.setAttachedFile(false);
                    msg.setAttachment(0);
                }
                msg.setDate(msgJSON.getLong("date"));
                msg.setStar(msgJSON.getInt("rank"));
                Date msgDate = new Date(msg.getDate());
                // Messages from today show a time such as "3:05 PM". Older ones show a date such
                // as "07-03-2021".
                if(DateHelper.isToday(msgDate)){
                    msg.setDtStr(DateFormatHelper.formatDate(msgDate, "h:mm a"));
                }else{
                    msg.setDtStr(DateFormatHelper.formatDate(msgDate, "dd-MM-yyyy"));
                }
                if(msgJSON.has("seen")) {
                    msg.setSeen(msgJSON.getBoolean("seen"));
                }
                msg.setToList(msgJSON.getString("receiver"));
                msg.setCcList(msgJSON.getString("ccList"));

                if(msgJSON.has("bbcList")) {
                    msg.setBccList(msgJSON.getString("bbcList"));
                }
                if(msgJSON.has("htmlContent")){
                    msg.htmlContent = msgJSON.getString("htmlContent");
                }
                if(msgJSON.has("textContent")) {
                    msg.textContent = msgJSON.getString("textContent");
                }
                msg.subject = msgJSON.getString("subject");
                msg.status = msgJSON.getInt("status");

                if(msgJSON.has("fileNameList")) {
                    JSONArray jsonFileArr = msgJSON.getJSONArray("fileNameList");
                    // Attachment details are attached only when the array has entries; an empty
                    // array leaves the message's attachment list as it was after construction.
                    if(jsonFileArr != null && jsonFileArr.length() > 0){
                        JSONObject jsonFileInfo = null;
                        List attachList = new ArrayList();
                        for (int i = 0; i < jsonFileArr.length(); i++) {
                            jsonFileInfo = jsonFileArr.getJSONObject(i);
                            AttachmentInfo attachInfo = new AttachmentInfo();
                            attachInfo.setFileName(jsonFileInfo.getString("fileName"));
                            attachInfo.setFileType(jsonFileInfo.getString("fileType"));
                            attachInfo.setSize(jsonFileInfo.getLong("size"));
                            attachList.add(attachInfo);
                        }
                        msg.setAttachmentInfo(attachList);
                    }
                }

            } catch (Exception ex) {
                Log.e("", "", ex);
                msg = null;
            }
        }
        return msg;
    }

    private int handleListResponse(final String responseStr){
        // The delayed loading indicator is switched off before parsing, whatever the outcome.
        if(this.mailView != null){
            this.mailView.showLoadingDelayed(false);
        }
        // Stays FAIL for a null or empty response or one without "result"; any exception while
        // handling also turns the result into FAIL.
        int status = OperationStatus.FAIL.getCode();
        try {
            if(responseStr != null && responseStr != ""){
                JSONObject jsonResult = new JSONObject(responseStr);
                if(jsonResult.has("result")){
                    status = jsonResult.getInt("result");
                }
                if(status == OperationStatus.SUCCESS.getCode()){
                    // Folder counters and the revision are read only when "numMessageInFolder" is
                    // present; folderRevision and numMessageUnreadInFolder are then required too.
                    if(jsonResult.has("numMessageInFolder")){
                        this.folderRevision = jsonResult.getInt("folderRevision");
                        int numMessageUnreadInFolder = jsonResult.getInt("numMessageUnreadInFolder");
                        int numMessageInFolder = jsonResult.getInt("numMessageInFolder");
                        // Counts are written back only during a full sync and only if one of them
                        // differs; the dirty flag makes updateFolderCounts run at most once per
                        // response.
                        if(this.fullSync){
                            if(numMessageInFolder != currentFolder.getTotal()){
                                currentFolder.setTotal(numMessageInFolder);
                                currentFolder.setDirty(true);
                            }
                            if(numMessageUnreadInFolder != currentFolder.getNumUnread()){
                                currentFolder.setNumUnread(numMessageUnreadInFolder);
                                currentFolder.setDirty(true);
                            }
                            if(currentFolder.isDirty()){
                                updateFolderCounts();
                            }
                        }
                        // A folder that has never stored a revision takes the server's revision
                        // here; later revisions are raised in synchronizeMail after local messages
                        // are pushed.
                        if(currentFolder.getRevision() == 0){
                            syncRevision();
                        }
                    }
                    List dataSource = this.parseMailList(jsonResult);
                    if(dataSource != null && dataSource.size() != 0){
                        boolean hasChanges = saveMessages(dataSource);
                        if(this.fullSync && hasChanges){
                            // Only ever sets refreshing to true; it is never cleared here.
                            mailDb.refreshing = hasChanges;
                        }
                        // fetchedCount counts parsed messages, including ones already stored
                        // locally, so the paging window moves even when nothing new was saved.
                        this.fetchedCount += dataSource.size();
                        if (this.mailView != null) {
                            this.mailView.onDataUpdated(currentFolder.getPath(), dataSource, this.fetchedCount);
                        }
                        // Cleared after the first page with messages, so counts are refreshed once
                        // per run. Pages without messages leave fullSync set.
                        if(this.fullSync){
                            this.fullSync = false;
                        }
                    }
                }else if(status == OperationStatus.DELETE.getCode()){
                    if (this.mailView != null) {
                        this.mailView.resetListOnUi(currentFolder.getPath());
                    }
                }
            }
        } catch (JSONException jsex) {
            status = OperationStatus.FAIL.getCode();
            Log.e("handleResponse", "handleResponse", jsex);
        }catch(Exception ex){
            status = OperationStatus.FAIL.getCode();
            Log.e("Acme Mail List", ex.getMessage(), ex);
        }
        return status;
    }

    private void saveCurrentFolder(){
        mailDb.setCurrentFolder(currentFolder);
    }

    private void syncRevision(){
        // The stored revision is only ever raised: a lower or equal server revision leaves both
        // the database and the in-memory folder untouched.
        if(this.folderRevision > currentFolder.getRevision()){
            this.folderDao.updateRevision(currentFolder, this.folderRevision);
            this.currentFolder.setRevision(this.folderRevision);
        }
    }

    /**
     * updateFolder runs before the current folder is stored back into mailDb.
     */
    private void updateFolderCounts(){
        // Writes the counts to the database first, then shares the same folder object through
        // FolderManager.
        this.folderDao.updateFolder(currentFolder, accountInfo);
        saveCurrentFolder();
    }

    private void refreshView(){
        if (this.mailView != null) {
            this.mailView.onLoadComplete();
        }
    }

    public int getFetchedCount(){
        return this.fetchedCount;
    }

    /**
     * The first parameter is a starting fetchedCount written as a number; the second is a list
     * mode from MailListController. The context must be the DubuApplication, because it is cast to
     * find the foreground activity.
     */
    public String synchronizeMail(String... params){
        try {
            Thread.currentThread().setName("SYNCHRONIZE MESSAGES from remote task");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String fCStr = null;
            String listModeStr = null;
            this.fetchedCount = 0;
            if(params != null){
                fCStr = params.length > 0 ? params[0] : null;
                listModeStr = params.length > 1 ? params[1] : null;
            }
            DubuApplication dApp =  (DubuApplication) context;
            Activity runningActivity = dApp.getCurrentActivity();
            // Activities are compared by class name, so only MailManagerActivity supplies a list
            // controller.
            if(runningActivity != null && runningActivity.getClass().getName().equalsIgnoreCase(MailManagerActivity.class.getName())){
                this.mailView = ((MailManagerActivity)runningActivity).getListController();
                if(this.mailView != null && !StringUtils.isEmpty(listModeStr)){
                    this.mailView.setListMode(Integer.valueOf(listModeStr));
                }
            }
            // Without a current folder nothing is synced and onLoadComplete is not called.
            currentFolder = mailDb.getCurrentFolder();
            if(currentFolder != null){

                if(fCStr != null){
                    this.fetchedCount = Long.valueOf(fCStr).intValue();
                }
                // Deletions, pushes and the revision update run only for a folder that already has
                // a revision, and only when no mode is given or the mode is local or search. The
                // order matters: deletions use the old revision, pushes send it, and the revision
                // is raised only after both.
                if(currentFolder.getRevision() > 0
                        && (StringUtils.isEmpty(listModeStr) || Integer.valueOf(listModeStr).equals(MailListController.MODE_LOCAL) || Integer.valueOf(listModeStr).equals(MailListController.MODE_SEARCH))){
                    if(!isCancelled()){
                        syncDeletedMessages();
                    }
                    if(!isCancelled()){
                        pushMessagesInBatches();
                    }
                    if(!isCancelled()){
                        syncRevision();
                    }
                }
                // The full sync runs on every run that has a folder, even when the steps above
                // were skipped.
                if(!isCancelled()){
                    startFullSync();
                }
                if(this.mailView != null){
                    this.mailView.onLoadComplete();
                }
            }
        } catch(Exception ex) {
            Log.e("Acme Mail List", ex.getMessage(),ex);
        }

        // The result is always null; onPostExecute and onCancelled receive that null.
        return null;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setFolderDao(FolderService folderDao) {
        this.folderDao = folderDao;
    }

    public void setMessageDao(MailListService messageDao) {
        this.messageDao = messageDao;
    }

    /**
     * Called from onPostExecute, so the folder refresh happens after doInBackground returns and
     * only when a controller and a folder were found.
     */
    protected void finishSync(final String result){
        super.onPostExecute(result);
        try{
            if(this.mailView != null && currentFolder != null){
                this.mailView.refreshFolder();
            }
        }catch(Exception ex){
            Log.e("Acme Mail List", ex.getMessage(), ex);
        }
    }


    /**
     * Sends one "synMailList" request carrying the folder path and its revision; an empty or null
     * list is sent without the "mailList" entry.
     */
    public void pushMailList(List mailList, FolderInfo folderInfo){
        String mailListUrl = AppConfig.baseUrl + "mobileMailList.html" + "?" ;
        Map param = new HashMap();
        param.put("action", "synMailList");
        param.put("acctInfo", this.accountInfo);
        param.put("folderName", folderInfo.getPath());
        param.put("folderRevision", folderInfo.getRevision());
        if(mailList != null && mailList.size() > 0){
            param.put("mailList", TextHelper.listToString(mailList));
        }
        String reponseStr = (String) httpClient.requestJson(mailListUrl, param, String.class);
        if(!isCancelled()){
            onPageLoaded();
        }
    }

    public void syncDeletedMessages(){
        if(!isCancelled()){
            String mailListUrl = AppConfig.baseUrl + "mobileMailList.html" + "?" ;
            Map param = new HashMap();
            param.put("action", "getDeletedMailList");
            param.put("acctInfo", this.accountInfo);
            param.put("folderName", currentFolder.getPath());
            // The current revision tells the server which deletions the device has already
            // applied.
            param.put("folderRevision", currentFolder.getRevision());
            String reponseStr = (String) httpClient.requestJson(mailListUrl, param, String.class);
            if(!isCancelled() && reponseStr != null){
                try {
                    if(reponseStr != ""){
                        JSONObject jsonResult = null;
                        int status = OperationStatus.FAIL.getCode();
                        jsonResult = new JSONObject(reponseStr);
                        status = jsonResult.getInt("result");
                        if(status == OperationStatus.SUCCESS.getCode()){
                            String uidsStr = jsonResult.getString("messagesUid");
                            if(StringUtils.isEmpty(uidsStr)){
                                return;
                            }
                            // Example: "12,15" becomes ids 12 and 15. A non-numeric entry throws
                            // NumberFormatException, which the JSONException catch here does not
                            // handle, so it ends the whole run in synchronizeMail's handler.
                            List tempList = Arrays.asList(uidsStr.split(","));
                            Long[] tempIds = new Long[tempList.size()];
                            for(int i = 0; i < tempList.size(); i++){
                                tempIds[i] = Long.valueOf((String) tempList.get(i));
                            }

                            // Only ids that match stored messages in this folder come back; if
                            // none match, nothing is changed.
                            MessageInfo[] messages = messageDao.getMessagesByIds(tempIds, currentFolder);
                            if(messages == null || messages.length == 0){
                                return;
                            }
                            List dataSource = Arrays.asList(messages);
                            for(Object ds : dataSource){
                                ((MessageInfo)ds).setChanges(new MessageFlag[]{MessageFlag.DELETED}, true);
                            }

                            // Without a list on screen (a background sync) nothing is shown.
                            if(this.listView == null && this.mailView != null){
                                this.listView = new MailCallback();
                                this.listView.setListView(this.mailView.getAdapter());
                            }
                            // The list on screen is updated before the rows are removed from the
                            // database.
                            if(this.listView != null){
                                this.listView.refreshList(currentFolder.getPath(), dataSource);
                            }

                            messageDao.removeMessages(dataSource, currentFolder,this.accountInfo);

                            // The local total is reloaded from the database after removal and then
                            // shared through FolderManager.
                            FolderInfo folderInfo = folderDao.getFolderById(currentFolder.getId(), this.accountInfo);
                            currentFolder.setTotalLocal(folderInfo.getTotalLocal());
                            saveCurrentFolder();
                        }else if(status == OperationStatus.DELETE.getCode()){
                            if (this.mailView != null) {
                                this.mailView.resetListOnUi(currentFolder.getPath());
                            }
                        }
                        onPageLoaded();
                    }
                } catch(JSONException ex) {
                    Log.e("", "", ex);
                }
            }
        }
    }

    /**
     * Runs through onCancelled(Object), forwarding the null result to the base class.
     */
    protected void handleCancelled(final String result){
        super.onCancelled(result);
    }

    /**
     * Push local messages to server in batches of 30.
     */
    public void pushMessagesInBatches(){
        // Example with 65 stored messages: loopTimes is 2 + 1 = 3, and the slices are 0 to 30, 30
        // to 60 and 60 to 65. Cancellation is checked before each batch, so already sent batches
        // stay sent.
        List msgList = messageDao.getMessages(currentFolder, this.accountInfo);
        if(msgList != null && msgList.size() > 0){
            List sourceSubList = null;
            int subLength = 0;
            int totalLength = msgList.size();
            int loopTimes = totalLength/30 + (totalLength%30 == 0 ? 0 : 1);
            for(int i = 0;i < loopTimes && !isCancelled(); i++){
                subLength = (i + 1) * 30;
                if(subLength > totalLength){
                    subLength = totalLength;
                }
                // subList gives views of msgList, so the source list must not be changed while the
                // batches are sent.
                sourceSubList = msgList.subList(i*30, subLength);
                pushMailList(sourceSubList, currentFolder);
            }
        }
    }

    /**
     * fullSync must be set before the first page so that the first response with messages
     * refreshes the folder counts; the paging chain always begins with fetchedCount at its current
     * value.
     */
    public void startFullSync(){
        this.fullSync = true;
        this.fetchMailPage(null);
    }

    @Override
    public Object doInBackground(Object... params) {
        return synchronizeMail((String[]) params);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Object result) {
        handleCancelled((String) result);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishSync((String) result);
    }
}
