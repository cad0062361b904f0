package com.zalvitec.mobile.utils;

import android.content.Context;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.transport.MailTransport;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The mail server's side of push: tells {baseUrl}mobileGcm.html which device (GCM registration id)
 * belongs to the logged-in account.
 */
public class GcmRegistrar {

	public static boolean register(Context context, String regId) {
		boolean ok = send(context, "register", regId);
		if (ok) {
			GcmUtils.setRegisteredOnServer(context, true);
		}
		return ok;
	}

	public static void unregister(Context context, String regId) {
		send(context, "unregister", regId);
		GcmUtils.setRegisteredOnServer(context, false);
	}

	/** POSTs action, regId, userName and sessionId; true when the reply's result is 0. */
	private static boolean send(Context context, String action, String regId) {
		try {
			AccountInfo account = ((DubuApplication) context.getApplicationContext()).getAccountInfo();
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", action);
			params.put("regId", regId);
			params.put("userName", account.getUserName());
			params.put("sessionId", account.getSessionId());
			String reply = (String) MailTransport.getInstance().requestJson(AppConfig.baseUrl + "mobileGcm.html", params, String.class);
			return reply != null && new JSONObject(reply).getInt("result") == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
