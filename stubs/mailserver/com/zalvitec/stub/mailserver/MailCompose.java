/*
 * Stand-in for the company mail server's compose pages: uploadfile.html (an attachment of a mail
 * being written, multipart part "file", the mail's fields in the query), composemessage.html
 * action=loadContentMessage (the attachments of the mails being forwarded, type 2 one mail by
 * folderFullName + mailId, type 12 several by mailIdList) and mobileCompMsg.html (send, or save a
 * draft when btnSaveDraft is set).
 *
 * The attachments gathered under a mail's composeId go with it. A sent mail is stored in the
 * sender's Sent folder and delivered to the Inbox of each recipient (To, Cc, Bcc; the sender too
 * with sendToMe) that has an account here. A draft is stored in the Draft folder, replacing the
 * draft whose uid it carries; sending a draft removes it. An address that is not an e-mail address
 * answers errorCode 1. Uploaded files are kept in a temporary folder.
 */
package com.zalvitec.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailCompose {

	static final int INBOX = 1, DRAFT = 2, SENT = 3;
	private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");
	private static final Pattern PART = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"(?:\r\nContent-Type: ([^\r]*))?");

	private final MailServer server;
	/** "user composeId" -> the attachments gathered for that mail */
	private final Map<String, JsonArray> attached = new ConcurrentHashMap<>();
	private Path uploads;

	MailCompose(MailServer server) {
		this.server = server;
		server.pages.put("mobileCompMsg.html", this::compose);
		server.pages.put("composemessage.html", this::loadContent);
		server.uploads.put("uploadfile.html", this::upload);
	}

	private JsonArray attached(Map<String, String> form) {
		return attached.computeIfAbsent(form.get("userName").toLowerCase() + " " + form.get("composeId"), k -> new JsonArray());
	}

	/** How many attachment files have been uploaded. */
	public int uploads() {
		return uploads == null ? 0 : uploads.toFile().list().length;
	}

	JsonObject upload(Map<String, String> form, String type, byte[] body) {
		JsonObject acct = server.sessionAccount(form);
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		Matcher part = PART.matcher(raw);
		if (acct == null || type == null || !type.startsWith("multipart/") || !part.find()) {
			return result(false, 2);
		}
		String boundary = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		int from = raw.indexOf("\r\n\r\n", part.end()) + 4;
		int to = raw.indexOf(boundary, from);
		try {
			if (uploads == null) {
				uploads = Files.createTempDirectory("mailserver-uploads");
				uploads.toFile().deleteOnExit();
			}
			Path file = Files.createTempFile(uploads, "upload", "");
			file.toFile().deleteOnExit();
			Files.write(file, raw.substring(from, to).getBytes(StandardCharsets.ISO_8859_1));
			JsonObject a = new JsonObject();
			a.addProperty("fileName", part.group(1));
			a.addProperty("fileType", part.group(2) == null ? "application/octet-stream" : part.group(2));
			a.addProperty("file", file.toString());
			attached(form).add(a);
		} catch (IOException e) {
			return result(false, 2);
		}
		return result(true, 0);
	}

	JsonObject loadContent(Map<String, String> form) {
		JsonObject acct = server.sessionAccount(form);
		if (acct == null || !"loadContentMessage".equals(form.get("action"))) {
			return result(false, 2);
		}
		String ids = "12".equals(form.get("type")) ? form.get("mailIdList") : form.get("mailId");
		JsonArray names = new JsonArray();
		for (String uid : String.valueOf(ids).split(",")) {
			JsonObject m = uid.isEmpty() || uid.equals("null") ? null : server.store.mail(acct, Long.parseLong(uid));
			for (JsonElement a : m == null ? new JsonArray() : m.getAsJsonArray("attachments")) {
				attached(form).add(a.deepCopy());
				JsonObject name = new JsonObject();
				name.add("fileName", a.getAsJsonObject().get("fileName"));
				name.add("fileType", a.getAsJsonObject().get("fileType"));
				name.addProperty("size", server.store.bytes(a.getAsJsonObject()).length);
				names.add(name);
			}
		}
		JsonObject reply = result(true, 0);
		reply.add("attachments", names);
		return reply;
	}

	JsonObject compose(Map<String, String> form) {
		JsonObject acct = server.sessionAccount(form);
		if (acct == null) {
			return result(false, 2);
		}
		List<String> recipients = new ArrayList<>();
		for (String field : new String[] {"toAddress", "ccAddress", "bccAddress"}) {
			for (String r : form.getOrDefault(field, "").split("[,;]")) {
				String address = r.contains("<") ? r.substring(r.lastIndexOf('<') + 1, r.lastIndexOf('>') < 0 ? r.length() : r.lastIndexOf('>')) : r;
				if (!r.isBlank() && !ADDRESS.matcher(address.trim()).matches()) {
					return result(false, 1);
				}
				if (!r.isBlank()) {
					recipients.add(address.trim());
				}
			}
		}
		boolean draft = form.get("btnSaveDraft") != null;
		if (!acct.has("gone")) {
			acct.add("gone", new JsonArray());
		}
		if (form.get("uid") != null) {
			JsonObject old = server.store.mail(acct, Long.parseLong(form.get("uid")));
			if (old != null && old.get("folder").getAsString().equalsIgnoreCase(path(acct, DRAFT))) {
				server.store.remove(acct, old);
			}
		}
		String html = form.getOrDefault("contentMessage", "");
		if ("true".equals(form.get("includeOrigMess")) && form.get("origMessContent") != null) {
			html += form.get("origMessContent");
		}
		JsonObject mail = new JsonObject();
		mail.addProperty("messageId", "<" + form.get("composeId") + "." + acct.get("userName").getAsString() + ">");
		mail.addProperty("sender", acct.get("fullName").getAsString() + " <" + acct.get("userName").getAsString() + ">");
		mail.addProperty("receiver", form.getOrDefault("toAddress", ""));
		mail.addProperty("cc", form.getOrDefault("ccAddress", ""));
		mail.addProperty("subject", form.getOrDefault("subject", ""));
		mail.addProperty("date", System.currentTimeMillis());
		mail.addProperty("seen", true);
		mail.addProperty("rank", 0);
		mail.addProperty("text", form.getOrDefault("plainText", ""));
		mail.addProperty("html", html);
		mail.add("attachments", attached(form).deepCopy());
		JsonObject reply = result(true, 0);
		if (draft) {
			reply.addProperty("uidInFolder", server.store.add(acct, path(acct, DRAFT), mail));
			return reply;
		}
		attached.remove(form.get("userName").toLowerCase() + " " + form.get("composeId"));
		reply.addProperty("uidInFolder", server.store.add(acct, path(acct, SENT), mail.deepCopy()));
		if ("true".equals(form.get("sendToMe"))) {
			recipients.add(acct.get("userName").getAsString());
		}
		mail.addProperty("seen", false);
		for (String r : recipients) {
			JsonObject to = server.account(r);
			if (to != null) {
				server.store.add(to, path(to, INBOX), mail.deepCopy());
			}
		}
		return reply;
	}

	/** The path of the account's folder of the type. */
	private static String path(JsonObject acct, int type) {
		for (JsonElement f : acct.getAsJsonArray("folders")) {
			if (f.getAsJsonObject().get("type").getAsInt() == type) {
				return f.getAsJsonObject().get("path").getAsString();
			}
		}
		return null;
	}

	private static JsonObject result(boolean ok, int errorCode) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", ok);
		reply.addProperty("errorCode", errorCode);
		return reply;
	}
}
