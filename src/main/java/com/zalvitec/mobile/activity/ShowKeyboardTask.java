/*
 * Runnable that later calls the login activity's showKeyboard with the value given at
 * construction.
 */
package com.zalvitec.mobile.activity;

class ShowKeyboardTask implements Runnable {
    final LoginActivity activity;
    private final int value;

    ShowKeyboardTask(LoginActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    public void run() {
        activity.showKeyboard(value);
    }
}
