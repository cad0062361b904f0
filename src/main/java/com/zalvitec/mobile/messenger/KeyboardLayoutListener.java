/*
 * On each global layout, measures the on-screen keyboard as screen height minus the visible window
 * frame. It records the frame's top in keyboardInset. Sizes above 100 px are stored per
 * orientation on the activity and in preferences, so the emoticon panel can match the keyboard.
 */
package com.zalvitec.mobile.messenger;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class KeyboardLayoutListener
  implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

  KeyboardLayoutListener(GroupMessageSendActivity activity, LinearLayout layout1)
  {
    this.activity = activity;
    layout = layout1;
  }

  public void onGlobalLayout()
  {
    Rect r = new Rect();
    layout.getWindowVisibleDisplayFrame(r);
    int screenH = activity.getScreenHeight();
    int visibleH = r.bottom - r.top;
    // Example: screen 1920, frame top 72 and bottom 1100 gives 1028 visible and a keyboard of 892.
    // With no keyboard, bottom 1920 gives 72, which the 100 px threshold ignores.
    int keyboardSize = screenH - visibleH;
    activity.keyboardInset = r.top;
    Log.i("Keyboard Size", (new StringBuilder("Size: ")).append(keyboardSize).toString());
    ScrollView sv = (ScrollView)activity.findViewById(R.id.messenger_compose_emoticon_content);
    // Small differences such as the status bar stay below the threshold, so nothing is stored for
    // them.
    if(keyboardSize > 100)
    {
      int oldKeyboardSize;
      // The landscape flag picks which of the two stored sizes and preference keys are updated.
      // The old value is kept for the change check.
      if(activity.landscape)
      {
        oldKeyboardSize = activity.landscapeKeyboardSize;
        activity.landscapeKeyboardSize = keyboardSize;
        activity.preferencesEditor.putInt("landcape_keyboard_size", activity.landscapeKeyboardSize);
        activity.preferencesEditor.commit();
      } else
      {
        oldKeyboardSize = activity.portraitKeyboardSize;
        activity.portraitKeyboardSize = keyboardSize;
        activity.preferencesEditor.putInt("portrait_keyboard_sise", activity.portraitKeyboardSize);
        activity.preferencesEditor.commit();
      }
      // When the size changes while emoticonVisibility is VISIBLE, it is set to GONE.
      if(keyboardSize != oldKeyboardSize && activity.emoticonVisibility == View.VISIBLE)
        activity.setEmoticonVisibility(View.GONE);
    }
  }

  private final LinearLayout layout;
  private final GroupMessageSendActivity activity;
}
