package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.net.CompatAsyncTask;

class UpdateUnreadTask extends CompatAsyncTask
{
  public UpdateUnreadTask(MessengerManagerActivity messengermanageractivity)
  {
    stopped = false;
    activity = messengermanageractivity;
  }

  /**
   * Same wake-and-coalesce loop as the last-chat task, ended the same way. Read status is updated
   * before the chat is marked read and the messages refreshed.
   */
  protected Void runLoop(Void v[])
  {
    Thread.currentThread().setName("UpdateNumberUnreadTask");
    do
    {
        try
        {
          try
          {
            MessengerManagerActivity.updateQueue.take();
            MessengerManagerActivity.updateQueue.clear();
          }
          // a missing queue ends the loop
          catch(NullPointerException e) {
            return null;
          }
          if(!stopped)
          {
            activity.updateReadStatus();
            activity.markChatRead();
            activity.refreshMessages();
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
   * The token only wakes a blocked take(); stopped makes the loop exit.
   */
  public void cancel()
  {
    stopped = true;
    MessengerManagerActivity.updateQueue.add(Integer.valueOf(1));
  }

  protected Object doInBackground(Object aobj[])
  {
    return runLoop((Void[])aobj);
  }

  final MessengerManagerActivity activity;
  private boolean stopped;
}
