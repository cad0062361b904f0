/*
 * Splash screen that, once created, schedules a CountdownTask on a Timer and can check the login
 * saved in the "myPref" preferences against the server. checkSavedLogin sends the user to
 * LoginActivity when no saved login exists or when checkCredentials does not accept it. The saved
 * account and password are deleted only when the server answered with a rejection, not when the
 * check itself failed.
 */
package com.zalvitec.mobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.TextHelper;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Timer;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.json.JSONObject;

/**
 * Loading screen that checks the saved login
 */
public class LoadingActivity extends BaseActivity {

	/**
	 * True only when the last checkCredentials call threw, such as on a network, HTTP or JSON
	 * error; a clean rejection from the server leaves it false.
	 */
	private boolean loginCheckFailed;

	public boolean checkCredentials(String userName, String password) {
		loginCheckFailed = false;

		try {
			RestTemplate restTemp = new RestTemplate();

			restTemp.setRequestFactory(new HttpComponentsClientHttpRequestFactory());

			String sUrl = TextHelper.buildMailUrl(userName) + "logMobile.html?action=login&account="
					+ URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

			GsonHttpMessageConverter jsonConverter = new GsonHttpMessageConverter();
			StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();
			restTemp.getMessageConverters().add(jsonConverter);
			restTemp.getMessageConverters().add(stringConverter);

			// Blocking POST with no body; the account and password travel URL-encoded in the query
			// string, and only a JSON reply whose result is 0 counts as valid.
			String loginResp = restTemp.postForObject(URI.create(sUrl), null, String.class);
			JSONObject jo = new JSONObject(loginResp);
			if (jo.getInt("result") == 0)
				return true;
		} catch (Exception e) {

			loginCheckFailed = true;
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
		// The first run is immediate, then the task repeats every 1000 ms on the timer's own
		// thread.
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
				// Example: a reply with result 2 returns false with the flag clear, so the saved
				// credentials are removed; a timeout sets the flag and keeps them for the next
				// launch.
				if (!loginCheckFailed) {
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("login_account");
					editor.remove("login_password");
					editor.commit();
				}

				LoginActivity.startLoginActivity(LoadingActivity.this);

			}
		}

	}
}
