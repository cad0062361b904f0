package com.zalvitec.mobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Measures the soft keyboard height on layout changes and saves it to preferences.
 */
class KeyboardSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LoginActivity activity;
    private final RelativeLayout layout;

    KeyboardSizeListener(LoginActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void onGlobalLayout() {
        Rect r =
                new Rect();
        layout.getWindowVisibleDisplayFrame(r);
        int screenHeight = layout.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        // r.top is stored in topInset before the threshold check, so it is updated on every
        // layout pass.
        activity.topInset = r.top;
        Log.i("Keyboard Size", "Size: " + keypadHeight);
        // The 100 px threshold keeps the status bar from being counted as a keyboard. With screen
        // 1920, top 72 and bottom 1920, the result is 72 and is skipped. With bottom 1200, the
        // result is 792 and is saved.
        if (keypadHeight > 100) {
            // keypad is shown: store its size once and stop listening
            activity.keyboardHeight = keypadHeight;
            SharedPreferences mailSetting = activity.getSharedPreferences("myPref", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mailSetting.edit();
            if (activity.isLandscape) {
                // These key strings must stay exactly as spelled, or values already stored under
                // them are no longer read.
                editor.putInt("landcape_keyboard_size", activity.keyboardHeight);
                editor.putInt("portrait_keyboard_sise", activity.keyboardHeight * 2);
            } else {
                // In portrait, the landscape size is saved as half the measured height, so 792
                // becomes 396.
                editor.putInt("landcape_keyboard_size", activity.keyboardHeight / 2);
                editor.putInt("portrait_keyboard_sise", activity.keyboardHeight);
            }
            editor.commit();
            // The listener removes itself here, so it only saves once per registration.
            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
