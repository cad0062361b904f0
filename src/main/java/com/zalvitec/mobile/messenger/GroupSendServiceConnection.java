/*
 * Binds GroupMessageSendActivity to the chat service so it can send messages.
 */
package com.zalvitec.mobile.messenger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.service.XMPPChatServiceStub;

class GroupSendServiceConnection
  implements ServiceConnection
{

  GroupSendServiceConnection(GroupMessageSendActivity groupmessagesendactivity)
  {
    this.activity = groupmessagesendactivity;
  }

  public void onServiceConnected(ComponentName name, IBinder service)
  {
    Log.i("GROUP MESSAGE SEND", "called onServiceConnected()");
    // Wraps the binder as the chat service interface and builds a ChatSessionManager for the
    // current account's user name; it becomes the activity's messageSender.
    activity.messageSender = new ChatSessionManager(XMPPChatServiceStub.asInterface(service), DubuMessengerApplication.getInstance().getAccountInfo().getUserName());
  }

  public void onServiceDisconnected(ComponentName name)
  {
    // Only logs; messageSender keeps the session built on connect.
    Log.i("GROUP MESSAGE SEND", "called onServiceDisconnected()");
  }

  private final GroupMessageSendActivity activity;
}
