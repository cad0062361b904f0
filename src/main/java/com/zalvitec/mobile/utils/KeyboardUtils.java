package com.zalvitec.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	/** Hides the soft keyboard from the activity's focused view. */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		inputManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** View.VISIBLE shows the soft keyboard for view; any other visibility hides it. */
	public static void toggleSoftInput(int visibility, Activity activity, View view) {
		InputMethodManager imm = inputManager(activity);
		if (visibility == View.VISIBLE) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private static InputMethodManager inputManager(Activity activity) {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
