/*
 * Waits two seconds, flags group members as pending, then resends the shared file.
 */
package com.zalvitec.mobile.messenger;

class DelayedRetryTask
  implements Runnable
{

  DelayedRetryTask(GroupMembershipReceiver groupmembershipreceiver)
  {
    owner = groupmembershipreceiver;
  }

  public void run()
  {
    try
    {
      // Sleeps on whatever thread runs this; an interrupt skips the resend.
      Thread.sleep(2000L);
      owner.activity.isGroupMembersPending = true;
      owner.activity.sendFile(owner.activity.sharedFilePath, 0L);
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  final GroupMembershipReceiver owner;
}
