package com.zalvitec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvitec.mobile.activity.mail.DubuMailSplashActivity;
import com.zalvitec.mobile.messenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** The launcher opens the login form and starts its splash overlay. */
	@Test
	public void launcherShowsLoginFormAndSplash() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		EditText user = activity.findViewById(R.id.editText_user);
		EditText password = activity.findViewById(R.id.editText_password);
		Button login = activity.findViewById(R.id.button_Login);
		assertNotNull(user);
		assertNotNull(password);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertTrue(login.hasOnClickListeners());

		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(DubuMailSplashActivity.class.getName(), splash.getComponent().getClassName());
	}
}
