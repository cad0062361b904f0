/*
 * Holds one transfer's id, user name, progress as a fraction starting at 0, file path and status;
 * file path and status have setters but no getters in this class.
 */
package com.zalvitec.mobile.control.messenger.transfer;

public class TransferItem {

    private String id;
    private String userName;
    private float progress = 0;
    private String filePath;
    private String status;

    public String getId() {
        return id;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getProgress() {
        return progress;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
