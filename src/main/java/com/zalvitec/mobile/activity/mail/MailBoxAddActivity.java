package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.zalvitec.mobile.messenger.R;

/**
 * Placeholder screen that only inflates its layout and menu.
 */
public class MailBoxAddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_box_add);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_box_add, menu);
		return true;
	}

}
