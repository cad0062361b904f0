/*
 * Retry step of ChatRefreshReceiver. It updates only the status icons, without reloading groups,
 * once AppState.state is 1.
 */
package com.zalvitec.mobile.messenger;

class ChatRefreshRunnable
  implements Runnable
{

  ChatRefreshRunnable(ChatRefreshReceiver chatrefreshreceiver)
  {
    receiver = chatrefreshreceiver;
  }

  public void run()
  {
    if(AppState.state == 1)
    {
      receiver.activity.updateStatusIcons();
    } else
    {
      // Otherwise it removes itself and reposts, so it keeps polling every 500 ms.
      receiver.activity.uiHandler.removeCallbacks(receiver.refreshRunnable);
      receiver.activity.uiHandler.postDelayed(receiver.refreshRunnable, 500L);
    }
  }

  final ChatRefreshReceiver receiver;
}
