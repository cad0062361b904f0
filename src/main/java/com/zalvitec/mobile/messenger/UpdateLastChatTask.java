package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.bizbean.messenger.ChatPrivateInfo;
import com.zalvitec.mobile.net.CompatAsyncTask;

class UpdateLastChatTask extends CompatAsyncTask
{

  public UpdateLastChatTask(MessengerManagerActivity messengermanageractivity)
  {
    stopped = false;
    activity = messengermanageractivity;
  }

  /**
   * Blocks until a signal arrives. clear() merges queued signals into one reload. Other
   * exceptions are swallowed and the loop waits again; an interrupt after cancel() (cancel(true))
   * ends it, so a cancelled loader takes none of the next screen's signals.
   */
  protected Void runLoop(Void v[])
  {
    Thread.currentThread().setName("UpdateLastChatTask");
    do
    {
        try
        {
          try
          {
            MessengerManagerActivity.uiRefreshQueue.take();
            MessengerManagerActivity.uiRefreshQueue.clear();
          }
          // a missing queue ends the loop
          catch(NullPointerException e) {
            return null;
          }
          if(!stopped)
          {

            ChatPrivateInfo launchinfo = activity.loadLastChatInfo();
            // An empty result adds nothing and skips the refresh.
            if(launchinfo.list.size() != 0)
            {
              activity.refreshChatInfo(launchinfo);
            }

          } else
          {
            return null;
          }
        }
      catch(Exception exception) { }
    } while(!stopped);
    return null;
  }

  /**
   * Sets stopped before adding the token, so the woken loop sees it and returns.
   */
  public void cancel()
  {
    stopped = true;
    MessengerManagerActivity.uiRefreshQueue.add(Integer.valueOf(1));
  }

  @Override
  protected Object doInBackground(Object... params) {
    return runLoop((Void[])params);
  }

  private boolean stopped;
  final MessengerManagerActivity activity;
}
