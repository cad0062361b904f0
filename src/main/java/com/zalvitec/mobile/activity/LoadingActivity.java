package com.zalvitec.mobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import com.zalvitec.mobile.messenger.R;

import java.util.Timer;

import org.b.c.a.k;
import org.b.e.a.l;
import org.json.JSONObject;

/**
 * Loading screen that checks the saved login
 */
public class LoadingActivity extends BaseActivity {

	public boolean checkCredentials(String userName, String password) {

		try {
			l restTemp = new l();

			restTemp.a(new k());

			String sUrl = "http://mail.company.example/logMobile.html?action=login&account="
					+ userName + "&password=" + password;

			org.b.c.b.b.b loggingInterceptor = new org.b.c.b.b.b();
			org.b.c.b.j xmlConverter = new org.b.c.b.j();
			restTemp.c().add(loggingInterceptor);
			restTemp.c().add(xmlConverter);

			String loginResp = (String) restTemp.a(sUrl, null, String.class);
			JSONObject jo = new JSONObject(loginResp);
			if (jo.getInt("result") == 0)
				return true;
		} catch (Exception e) {

			System.out.println(e.toString());

		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestNoTitle();
		setContentView(R.layout.activity_loading);

		Timer timer = new Timer();
		timer.schedule(new CountdownTask(this, timer), 0, 1000);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loading, menu);
		return true;
	}

	public void checkSavedLogin() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"myPref", Context.MODE_PRIVATE);
		String userName = sp.getString("login_account", null);
		String passWord = sp.getString("login_password", null);

		if ((userName == null) || (passWord == null)) {
			LoginActivity.startLoginActivity(LoadingActivity.this);
		} else {
			if (!checkCredentials(userName, passWord)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("login_account");
				editor.remove("login_password");
				editor.commit();

				LoginActivity.startLoginActivity(LoadingActivity.this);

			}
		}

	}
}
