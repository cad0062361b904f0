/*
 * Acts on messages sent to the mail manager's handler: what 1 finishes the activity, what 2 clears
 * MailManagerActivity's exitPending flag, and any other value is ignored. Case 2 casts, so the
 * activity must be a MailManagerActivity.
 */
package com.zalvitec.mobile.mail.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zalvitec.mobile.activity.mail.MailManagerActivity;

public class MailManagerHandler extends Handler {

    private Activity activity;

    public MailManagerHandler(Activity mailActivity) {
        activity = mailActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Finish the activity
                activity.finish();
                break;
            case 2:
                // Clear the pending exit flag
                ((MailManagerActivity) activity).exitPending = false;
                break;
        }
    }
}
