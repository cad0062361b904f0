/*
 * Mutable holder of a status mode, message and resource, which start as mode 0, an empty message
 * and resource "-1" until set.
 */
package com.zalvitec.mobile.messenger.data;

public class StatusInfo {
    private int mode = 0;
    private String message = "";
    private String resource = "-1";

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setResource(String res) {
        this.resource = res;
    }
}
