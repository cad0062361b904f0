/*
 * On each layout pass, measures the soft keyboard as the screen height minus the visible window
 * frame and writes the result into shared fields of the messenger activity. A height over 100
 * pixels counts as an open keyboard: the height is saved per orientation, the emoticon panel is
 * adjusted when the height changes, and the list scrolls to its end. Otherwise the keyboard counts
 * as closed, and the listener records whether the last row was visible.
 */
package com.zalvitec.mobile.messenger;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalvitec.mobile.utils.KeyboardUtils;

// 处理键盘布局变化
class ChatKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ChatKeyboardLayoutListener(MessengerManagerActivity activity, LinearLayout rootLayout,
            Activity rawActivity) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.rawActivity = rawActivity;
    }

    final MessengerManagerActivity activity;
    private final LinearLayout rootLayout;
    private final Activity rawActivity;

    @Override
    public void onGlobalLayout() {
        Rect viewRect = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(viewRect);
        // Example: a 1920 screen with a visible frame of 72 to 1100 gives 1920 - 1028 = 892, an
        // open keyboard; a frame of 72 to 1920 gives 72, so the top inset alone stays under the
        // threshold.
        int keyboardHeight = activity.getScreenHeight() - (viewRect.bottom - viewRect.top);
        activity.keyboardOffset = viewRect.top;
        if (keyboardHeight > 100) {
            activity.captureRequested = true;
            int previousHeight;
            if (activity.isLandscape) {
                previousHeight = activity.landscapeKeyboardHeight;
                activity.landscapeKeyboardHeight = keyboardHeight;
                activity.preferencesEditor.putInt("landcape_keyboard_size",
                        activity.landscapeKeyboardHeight);
                activity.preferencesEditor.commit();
            } else {
                previousHeight = activity.portraitKeyboardHeight;
                activity.portraitKeyboardHeight = keyboardHeight;
                activity.preferencesEditor.putInt("portrait_keyboard_sise",
                        activity.portraitKeyboardHeight);
                activity.preferencesEditor.commit();
            }
            // Only a changed height touches the emoticon panel, so repeated layout passes with the
            // same keyboard leave it alone.
            if (keyboardHeight != previousHeight) {
                if (activity.emoticonView != null
                        && activity.emoticonScroll.getVisibility() == View.VISIBLE) {
                    activity.emoticonScroll.setVisibility(View.GONE);
                    activity.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                // When the keyboard got smaller while the popup is open, the keyboard is hidden
                // and the popup is dismissed and shown again.
                if (keyboardHeight < previousHeight && activity.emoticonPopup != null
                        && activity.emoticonPopup.isShowing()) {
                    KeyboardUtils.hideKeyboard(rawActivity);
                    activity.emoticonPopup.dismiss();
                    activity.showEmoticonPopup();
                }
                activity.messageList.setSelection(activity.messageList.getCount());
            }
            // wasPaused was set on the last closed pass if the last row was visible; clearing
            // autoScroll right after makes this scroll happen once per opening.
            if (activity.wasPaused && activity.autoScroll) {
                activity.messageList.setSelection(activity.messageList.getCount());
            }
            activity.autoScroll = false;
        } else {
            if (activity.emoticonPopup != null && !activity.emoticonPopup.isShowing()
                    && activity.emoticonScroll.getVisibility() == View.VISIBLE) {
                activity.emoticonScroll.setVisibility(View.GONE);
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // Keyboard closed: re-arm the one-time scroll and remember whether the list sits at
            // its last row.
            activity.autoScroll = true;
            activity.captureRequested = false;
            if (activity.messageList.getLastVisiblePosition() == activity.messageList.getCount() - 1) {
                activity.wasPaused = true;
            } else {
                activity.wasPaused = false;
            }
        }
    }
}
