/*
 * Part of the mail server stand-in (see MailServer): the page mobileGcm.html, where the app tells
 * the server which device (GCM registration id) receives the pushes of a logged-in account.
 */
package com.zalvitec.stub.mailserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registers (action=register) or drops (action=unregister) an account's device; result 0 when done. */
class PushRegistrations implements MailServer.Page {

	private final MailServer server;
	/** lower-cased userName -> registration id */
	private final Map<String, String> devices = new ConcurrentHashMap<>();

	PushRegistrations(MailServer server) {
		this.server = server;
	}

	@Override
	public JsonObject serve(Map<String, String> form) {
		JsonObject acct = server.sessionAccount(form);
		String regId = form.get("regId");
		boolean done = acct != null && regId != null && !regId.isEmpty();
		if (done && "register".equals(form.get("action"))) {
			devices.put(form.get("userName").toLowerCase(), regId);
		} else if (done && "unregister".equals(form.get("action"))) {
			devices.remove(form.get("userName").toLowerCase(), regId);
		} else {
			done = false;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", done ? 0 : 1);
		return reply;
	}

	/** The registration id the account's pushes go to, or null. */
	String device(String userName) {
		return devices.get(userName.toLowerCase());
	}
}
