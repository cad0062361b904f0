/*
 * Handles chat refresh broadcasts for the open conversation only. When AppState.state is 1 it
 * refreshes at once. Otherwise it hands off to ChatRefreshRunnable, which polls every 500 ms.
 */
package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang.StringUtils;

class ChatRefreshReceiver extends android.content.BroadcastReceiver
{

  ChatRefreshReceiver(MessengerManagerActivity activity)
  {
    this.activity = activity;
    refreshRunnable = new ChatRefreshRunnable(this);
  }

  public void onReceive(Context context, Intent intent)
  {
    String jid = intent.getStringExtra("jid");
    // A blank jid, or one for a different chat, is ignored.
    if(StringUtils.isBlank(jid) || !jid.equals(activity.currentJid))
    {
      return;
    } else
    {
      // Drops any pending retry so that repeated broadcasts leave at most one queued.
      activity.uiHandler.removeCallbacks(refreshRunnable);
      if(AppState.state == 1)
      {
        activity.updateStatusIcons();
        // drawerHelper can be null, so the group reload is skipped then.
        if(activity.drawerHelper != null)
          activity.drawerHelper.reloadGroups(true);
      } else
      {
        activity.uiHandler.postDelayed(refreshRunnable, 500L);
      }
      return;
    }
  }

  final MessengerManagerActivity activity;
  Runnable refreshRunnable;
}
