/*
 * Click listener that forwards presses of the login button to LoginActivity.validateAndLogin;
 * clicks from any other view do nothing.
 */
package com.zalvitec.mobile.mail.action;

import android.view.View;
import android.view.View.OnClickListener;

import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.messenger.R;

/**
 * Listener for the login button
 */
public class LoginButtonListener implements OnClickListener
{
    private LoginActivity loginActivity;

    public LoginButtonListener(LoginActivity parentActivity)
    {
        loginActivity = parentActivity;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_Login:
                loginActivity.validateAndLogin();
                break;
        }
    }

}
