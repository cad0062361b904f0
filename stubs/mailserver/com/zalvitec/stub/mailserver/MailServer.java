/*
 * Stand-in for the company mail server's mobile API (it can't be had here): a small HTTP server on
 * loopback, holding accounts and sessions in memory, seeded from stubs/mailserver/seed.json.
 * Requests are POSTed forms (or query strings); replies are JSON, as the app's transports expect.
 * Run: java ... com.zalvitec.stub.mailserver.MailServer [port]
 */
package com.zalvitec.stub.mailserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MailServer {

	/** result codes of mobileLog.html */
	static final int LOGIN_OK = 0, LOGIN_UNREGISTERED = 1, LOGIN_WRONG_PASSWORD = 2;

	private final JsonObject seed;
	final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	/** sessionId -> userName */
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	private HttpServer http;
	/** The accounts' folders and mails. */
	public final MailStore store;
	/** The pages that send mail and store drafts. */
	public final MailCompose compose;

	/** A page of the mobile API: the request's form fields in, the JSON reply out. */
	interface Page {
		JsonObject serve(Map<String, String> form);
	}

	/** The pages served, by name. */
	final Map<String, Page> pages = new HashMap<>();

	private final PushRegistrations pushes = new PushRegistrations(this);

	/** Pages that answer with a file's bytes (null: not found), by name. */
	final Map<String, FilePage> files = new HashMap<>();

	interface FilePage {
		byte[] serve(Map<String, String> form);
	}

	/** Pages that take a multipart body (the query's fields, the body's type and bytes), by name. */
	final Map<String, UploadPage> uploads = new HashMap<>();

	interface UploadPage {
		JsonObject serve(Map<String, String> form, String type, byte[] body);
	}

	public MailServer(Path seedFile) throws IOException {
		try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, JsonObject.class);
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			accounts.put(a.get("userName").getAsString().toLowerCase(), a);
		}
		pages.put("mobileLog.html", form -> "logout".equals(form.get("action")) ? logout(form) : login(form));
		pages.put("logMobile.html", this::checkCredentials);
		pages.put("mobileSetting.html", this::settings);
		pages.put("mobileGcm.html", pushes);
		pages.put("mobileMailBoxOperator.html", new MailBoxOperator(this));
		store = new MailStore(this, seedFile.toAbsolutePath().getParent());
		compose = new MailCompose(this);
	}

	public static MailServer startDefault(int port) throws IOException {
		MailServer s = new MailServer(Paths.get(System.getProperty("mailserver.seed", "stubs/mailserver/seed.json")));
		s.start(port);
		return s;
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::dispatch);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The base URL the app appends page names to; ends with "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Serves each request under the store's lock, so that a test may read the store while a request changes it. */
	private void dispatch(HttpExchange ex) throws IOException {
		synchronized (store) {
			serve(ex);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), form);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), form);
		}
		UploadPage upload = uploads.get(ex.getRequestURI().getPath().substring(1));
		if (upload != null) {
			send(ex, 200, upload.serve(form, type, body).toString());
			return;
		}
		FilePage file = files.get(ex.getRequestURI().getPath().substring(1));
		byte[] bytes = file == null ? null : file.serve(form);
		if (file != null) {
			ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes == null ? new byte[0] : bytes);
			}
			return;
		}
		Page page = pages.get(ex.getRequestURI().getPath().substring(1));
		if (page == null) {
			send(ex, 404, "{\"result\":1}");
			return;
		}
		send(ex, 200, page.serve(form).toString());
	}

	JsonObject login(Map<String, String> form) {
		JsonObject reply = new JsonObject();
		JsonObject acct = account(form.get("userName"));
		if (acct == null) {
			reply.addProperty("result", LOGIN_UNREGISTERED);
		} else if (!acct.get("password").getAsString().equals(form.get("password"))) {
			reply.addProperty("result", LOGIN_WRONG_PASSWORD);
		} else {
			String sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sessionId, acct.get("userName").getAsString());
			reply.addProperty("result", LOGIN_OK);
			reply.addProperty("sessionId", sessionId);
			for (String k : new String[] {"accountId", "domainId", "fullName", "dateFormat", "defaultSig"}) {
				reply.add(k, acct.get(k));
			}
			reply.addProperty("defaultSigContent", signatureContent(acct, acct.get("defaultSig").getAsInt()));
		}
		return reply;
	}

	JsonObject logout(Map<String, String> form) {
		JsonObject reply = new JsonObject();
		String sessionId = form.get("sessionId");
		boolean ended = sessionId != null && form.get("userName") != null
				&& form.get("userName").equalsIgnoreCase(sessions.get(sessionId));
		if (ended) {
			sessions.remove(sessionId);
		}
		reply.addProperty("result", ended ? 0 : 1);
		return reply;
	}

	/** The saved-login check: result 0 when account and password match. */
	JsonObject checkCredentials(Map<String, String> form) {
		JsonObject acct = account(form.get("account"));
		JsonObject reply = new JsonObject();
		reply.addProperty("result", acct != null && acct.get("password").getAsString().equals(form.get("password")) ? 0 : 1);
		return reply;
	}

	JsonObject settings(Map<String, String> form) {
		JsonObject acct = sessionAccount(form);
		JsonObject reply = new JsonObject();
		if (acct == null) {
			reply.addProperty("result", 1);
			return reply;
		}
		reply.addProperty("result", 0);
		reply.addProperty("usedStorage", usedStorage(acct));
		reply.add("totalQuota", acct.get("totalQuota"));
		reply.add("versionApp", seed.get("app"));
		reply.add("signatureList", acct.getAsJsonArray("signatures"));
		return reply;
	}

	/** Bytes held by the account's stored mail. */
	long usedStorage(JsonObject acct) {
		long used = 0;
		JsonArray mails = acct.getAsJsonArray("mails");
		if (mails != null) {
			for (JsonElement m : mails) {
				used += m.toString().getBytes(StandardCharsets.UTF_8).length;
			}
		}
		return used;
	}

	/** The GCM registration id the account's pushes go to, or null when none is registered. */
	public String pushDevice(String userName) {
		return pushes.device(userName);
	}

	/** Whether a login's session is still open. */
	public boolean hasSession(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	public JsonObject account(String userName) {
		return userName == null ? null : accounts.get(userName.toLowerCase());
	}

	/** The account of a request's session, or null when the session is unknown or not the user's. */
	JsonObject sessionAccount(Map<String, String> form) {
		String user = sessions.get(String.valueOf(form.get("sessionId")));
		return user != null && user.equalsIgnoreCase(form.get("userName")) ? account(user) : null;
	}

	private static String signatureContent(JsonObject acct, int id) {
		for (JsonElement e : acct.getAsJsonArray("signatures")) {
			if (e.getAsJsonObject().get("signatureId").getAsInt() == id) {
				return e.getAsJsonObject().get("signatureContent").getAsString();
			}
		}
		return "";
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			// a field sent once per list item (nameList, idList ...) arrives as one comma-joined value
			into.merge(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8), (a, b) -> a + "," + b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		// the pages are .html: the app reads every reply as text and parses the JSON itself
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	public static void main(String[] args) throws IOException {
		MailServer s = startDefault(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("mail server stand-in at " + s.baseUrl());
	}
}
