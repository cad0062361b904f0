/*
 * Routes file-transfer status broadcasts for a message to the chat screen.
 */
package com.zalvitec.mobile.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageStatusReceiver extends BroadcastReceiver {

  MessageStatusReceiver(MessengerManagerActivity messengermanageractivity)
  {
    activity = messengermanageractivity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String jid = intent.getStringExtra("jid");
    String status = intent.getStringExtra("status");
    long id = intent.getLongExtra("id", 0L);
    // A null status extra would throw here. "canceled" and "error" replace the file message,
    // "all_reject" removes it, and any other status is shown only if the message has group
    // progress for that jid.
    if(status.equals("canceled") || status.equals("error"))
    {
      activity.replaceFileMessage(id, status);
    } else
    if(status.equals("all_reject"))
      activity.removeMessage(id);
    else
    if(activity.hasGroupProgress(id, jid))
      activity.showFileResult(jid, status, id);
  }

  final MessengerManagerActivity activity;
}
