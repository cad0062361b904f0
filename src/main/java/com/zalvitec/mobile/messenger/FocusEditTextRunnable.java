/*
 * Delayed second step of ChatLayoutRunnable: it looks up the rebuilt chat input and gives it
 * focus.
 */
package com.zalvitec.mobile.messenger;

import android.widget.EditText;

class FocusEditTextRunnable
  implements Runnable
{

  FocusEditTextRunnable(ChatLayoutRunnable chatlayoutrunnable)
  {
    parent = chatlayoutrunnable;
  }

  public void run()
  {
    ((EditText)parent.task.activity.findViewById(R.id.mess_manager_chat_edit_text)).requestFocus();
  }

  final ChatLayoutRunnable parent;
}
