/*
 * Shows a full-screen splash that the back key cannot dismiss. On a resume while the application's
 * splashAutoClose flag is set, it posts message 1 to a MailManagerHandler one second later. It
 * registers itself with DubuMessengerApplication in onResume and clears that registration in
 * finish, which also reports RESULT_OK and plays a fade-out transition.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;

public class DubuMailSplashActivity extends Activity {
	private Handler splashHandler = null;

	@Override
	public void finish() {
		DubuMessengerApplication.registerActivity((DubuMailSplashActivity) null);
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1);
		super.finish();
		// The transition override comes after super.finish so that it replaces the default exit
		// animation.
		overridePendingTransition(R.anim.splash_activity_hold,
				R.anim.splash_fade_out);
	}

	/**
	 * do not allow 'back' button to kill this activity prematurely
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dubu_mail_splash);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (params == null) {
				params = new WindowManager.LayoutParams();
			}
			// Width and height are forced to MATCH_PARENT so the splash fills the screen, whatever
			// the window attributes were.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);
		} catch (Exception e) {
			Log.e("Acme Activity", "", e);
			// Any setup failure is logged, then rethrown as MailException tagged "onCreate".
			throw new com.zalvitec.mobile.exception.MailException("onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DubuMessengerApplication.registerActivity(this);
		// splashAutoClose acts as a one-shot flag: message 1 is posted after one second, and
		// clearing the flag stops later resumes from posting it again.
		if (DubuMessengerApplication.splashAutoClose) {
			splashHandler = new com.zalvitec.mobile.mail.action.MailManagerHandler(this);
			splashHandler.sendEmptyMessageDelayed(1, 1000L);
			DubuMessengerApplication.splashAutoClose = false;
		}
	}
}
