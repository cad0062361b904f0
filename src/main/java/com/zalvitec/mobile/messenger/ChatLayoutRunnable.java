/*
 * Runs on the UI thread after the background message load: it rebuilds the chat screen's layout
 * and views, then hands focus to the chat input after a short delay.
 */
package com.zalvitec.mobile.messenger;

import android.widget.EditText;

class ChatLayoutRunnable
  implements Runnable
{

  ChatLayoutRunnable(RefreshTask refreshtask)
  {
    task = refreshtask;
  }

  public void run()
  {
    task.activity.setContentView(R.layout.activity_messenger_manager);
    task.activity.initViews();
    EditText tv = (EditText)task.activity.findViewById(R.id.mess_manager_chat_edit_text);
    // Focus is cleared now and requested again 200 ms later by FocusEditTextRunnable, after the
    // new layout has settled.
    tv.clearFocus();
    tv.requestLayout();
    tv.invalidate();
    task.activity.uiHandler.postDelayed(new FocusEditTextRunnable(this), 200L);
  }

  final RefreshTask task;
}
