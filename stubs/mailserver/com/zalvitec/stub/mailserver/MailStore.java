/*
 * Stand-in for the company mail server's mail store and its mobile pages for folders and mail:
 * mobileMailBox.html (folder tree), mobileMailList.html (getMailList, getDeletedMailList,
 * synMailList), mobileMsgOperator.html (move, updateAttribute, delmsg), mobileMsgDetail.html and
 * downloadfile.html (attachment bytes).
 *
 * Model, per account of seed.json:
 *   folders: [{id, path, type}]  path parts joined by "." ("Inbox", "Inbox.Trash"); a folder's
 *            parent is the folder whose path is its own up to the last "."; types 1 inbox,
 *            2 drafts, 3 sent, 4 trash, 5 spam, 6 user folder. Each folder gets a revision that
 *            every change in it raises.
 *   mails:   [{uid, folder (path), messageId, sender, receiver, cc, subject, date (ms), seen,
 *            rank (star 0-2), text, html, attachments: [{fileName, fileType, file}]}]  uids are
 *            unique per account; a moved mail gets a new uid. An attachment's file is read
 *            relative to seed.json.
 * A mail that leaves a folder (moved, deleted) is remembered with the folder's new revision, so
 * getDeletedMailList can tell a client which of its uids are gone.
 * The store's lock guards its reads and changes; MailServer serves each request under it.
 */
package com.zalvitec.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MailStore {

	static final int PAGE_SIZE = 30;

	private final MailServer server;
	private final Path files;

	public MailStore(MailServer server, Path files) {
		this.server = server;
		this.files = files;
		server.pages.put("mobileMailBox.html", this::folders);
		server.pages.put("mobileMailList.html", this::mailList);
		server.pages.put("mobileMsgOperator.html", this::operate);
		server.pages.put("mobileMsgDetail.html", this::detail);
		server.files.put("downloadfile.html", this::download);
	}

	// ---- the store ----

	public synchronized JsonObject folder(JsonObject acct, String path) {
		for (JsonElement f : acct.getAsJsonArray("folders")) {
			if (f.getAsJsonObject().get("path").getAsString().equalsIgnoreCase(path)) {
				return f.getAsJsonObject();
			}
		}
		return null;
	}

	/** The folder's mails, oldest uid first. */
	public synchronized List<JsonObject> mails(JsonObject acct, String path) {
		List<JsonObject> in = new ArrayList<>();
		for (JsonElement m : acct.getAsJsonArray("mails")) {
			if (m.getAsJsonObject().get("folder").getAsString().equalsIgnoreCase(path)) {
				in.add(m.getAsJsonObject());
			}
		}
		in.sort(Comparator.comparingLong(m -> m.get("uid").getAsLong()));
		return in;
	}

	public synchronized JsonObject mail(JsonObject acct, long uid) {
		for (JsonElement m : acct.getAsJsonArray("mails")) {
			if (m.getAsJsonObject().get("uid").getAsLong() == uid) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	/** Stores the mail in the folder under a new uid and returns that uid. */
	public synchronized long add(JsonObject acct, String path, JsonObject mail) {
		long uid = 0;
		for (JsonElement m : acct.getAsJsonArray("mails")) {
			uid = Math.max(uid, m.getAsJsonObject().get("uid").getAsLong());
		}
		mail.addProperty("uid", ++uid);
		mail.addProperty("folder", folder(acct, path).get("path").getAsString());
		acct.getAsJsonArray("mails").add(mail);
		changed(acct, path);
		return uid;
	}

	/** Takes the mail out of its folder, remembering its uid as gone at the folder's new revision. */
	public synchronized void remove(JsonObject acct, JsonObject mail) {
		acct.getAsJsonArray("mails").remove(mail);
		String path = mail.get("folder").getAsString();
		JsonObject gone = new JsonObject();
		gone.addProperty("folder", path);
		gone.addProperty("uid", mail.get("uid").getAsLong());
		gone.addProperty("revision", changed(acct, path));
		acct.getAsJsonArray("gone").add(gone);
	}

	/** Raises the folder's revision and returns it. */
	long changed(JsonObject acct, String path) {
		JsonObject f = folder(acct, path);
		long rev = revision(f) + 1;
		f.addProperty("revision", rev);
		return rev;
	}

	static long revision(JsonObject folder) {
		return folder.has("revision") ? folder.get("revision").getAsLong() : 1;
	}

	// ---- the pages ----

	/** Opens the request's account (its session), preparing its mail store on first use. */
	JsonObject open(Map<String, String> form) {
		JsonObject acct = server.sessionAccount(form);
		if (acct != null && !acct.has("gone")) {
			acct.add("gone", new JsonArray());
			if (!acct.has("mails")) {
				acct.add("mails", new JsonArray());
			}
		}
		return acct;
	}

	private static JsonObject result(int code) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", code);
		return reply;
	}

	JsonObject folders(Map<String, String> form) {
		JsonObject acct = open(form);
		if (acct == null) {
			return result(1);
		}
		JsonObject reply = result(0);
		reply.add("folders", children(acct, null));
		return reply;
	}

	private JsonArray children(JsonObject acct, String parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : acct.getAsJsonArray("folders")) {
			String path = e.getAsJsonObject().get("path").getAsString();
			int dot = path.lastIndexOf('.');
			if (parent == null ? dot < 0 : dot >= 0 && path.substring(0, dot).equals(parent)) {
				List<JsonObject> in = mails(acct, path);
				JsonObject f = new JsonObject();
				f.add("id", e.getAsJsonObject().get("id"));
				f.addProperty("fullName", path);
				f.add("typeFolder", e.getAsJsonObject().get("type"));
				f.addProperty("totalMessage", in.size());
				f.addProperty("numUnread", in.stream().filter(m -> !m.get("seen").getAsBoolean()).count());
				f.add("childs", children(acct, path));
				out.add(f);
			}
		}
		return out;
	}

	JsonObject mailList(Map<String, String> form) {
		JsonObject acct = open(form);
		JsonObject folder = acct == null ? null : folder(acct, String.valueOf(form.get("folderName")));
		if (folder == null) {
			return result(1);
		}
		String path = folder.get("path").getAsString();
		JsonObject reply = result(0);
		switch (String.valueOf(form.get("action"))) {
		case "getMailList":
			List<JsonObject> in = mails(acct, path);
			// itemFrom is 1-based; without it the page is the newest PAGE_SIZE mails
			int from = form.containsKey("itemFrom") ? Integer.parseInt(form.get("itemFrom")) - 1
					: Math.max(0, in.size() - PAGE_SIZE);
			JsonArray list = new JsonArray();
			for (JsonObject m : in.subList(Math.min(from, in.size()), Math.min(from + PAGE_SIZE, in.size()))) {
				list.add(listItem(m));
			}
			reply.addProperty("numMessageInFolder", in.size());
			reply.addProperty("numMessageUnreadInFolder", in.stream().filter(m -> !m.get("seen").getAsBoolean()).count());
			reply.addProperty("folderRevision", revision(folder));
			reply.add("mailList", list);
			break;
		case "getDeletedMailList":
			long since = Long.parseLong(form.getOrDefault("folderRevision", "0"));
			List<String> uids = new ArrayList<>();
			for (JsonElement g : acct.getAsJsonArray("gone")) {
				JsonObject gone = g.getAsJsonObject();
				if (gone.get("folder").getAsString().equals(path) && gone.get("revision").getAsLong() > since) {
					uids.add(gone.get("uid").getAsString());
				}
			}
			reply.addProperty("messagesUid", String.join(",", uids));
			break;
		case "synMailList":
			for (JsonElement e : form.containsKey("mailList") ? JsonParser.parseString(form.get("mailList")).getAsJsonArray() : new JsonArray()) {
				applyChanges(acct, e.getAsJsonObject());
			}
			break;
		default:
			return result(1);
		}
		return reply;
	}

	/** A mail of a list page, as getMailList gives it. */
	private JsonObject listItem(JsonObject m) {
		JsonObject item = new JsonObject();
		item.add("uid", m.get("uid"));
		item.add("messageId", m.get("messageId"));
		item.addProperty("sender", m.get("sender").getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		item.addProperty("attachedFile", String.valueOf(m.has("attachments") && m.getAsJsonArray("attachments").size() > 0));
		item.add("date", m.get("date"));
		item.add("rank", m.get("rank"));
		item.add("seen", m.get("seen"));
		item.add("receiver", m.get("receiver"));
		item.add("ccList", m.get("cc"));
		item.add("textContent", m.get("text"));
		item.add("subject", m.get("subject"));
		item.addProperty("status", 0);
		item.add("fileNameList", attachmentNames(m));
		return item;
	}

	/** One mail's local changes pushed by synMailList: "+Flags (\Seen,\Starred);-Flags (\Deleted)". */
	private void applyChanges(JsonObject acct, JsonObject change) {
		JsonObject m = mail(acct, change.get("uid").getAsLong());
		String changes = change.has("changes") ? change.get("changes").getAsString() : "";
		if (m == null) {
			return;
		}
		if (changes.contains("\\Starred") && change.has("star")) {
			m.addProperty("rank", change.get("star").getAsInt());
		}
		if (changes.contains("\\Seen") && change.has("seen")) {
			m.addProperty("seen", change.get("seen").getAsBoolean());
		}
		changed(acct, m.get("folder").getAsString());
	}

	JsonObject operate(Map<String, String> form) {
		JsonObject acct = open(form);
		if (acct == null) {
			return result(1);
		}
		List<JsonObject> picked = new ArrayList<>();
		for (String uid : String.valueOf(form.get("idList")).split(",")) {
			JsonObject m = uid.isEmpty() ? null : mail(acct, Long.parseLong(uid));
			if (m != null) {
				picked.add(m);
			}
		}
		JsonObject reply = result(0);
		switch (String.valueOf(form.get("action"))) {
		case "move":
			JsonObject to = folder(acct, String.valueOf(form.get("destinationFolder")));
			if (to == null) {
				return result(1);
			}
			JsonArray moved = new JsonArray();
			for (JsonObject m : picked) {
				long oldUid = m.get("uid").getAsLong();
				remove(acct, m);
				JsonObject pair = new JsonObject();
				pair.addProperty("oldUID", String.valueOf(oldUid));
				pair.addProperty("newUID", String.valueOf(add(acct, to.get("path").getAsString(), m.deepCopy())));
				moved.add(pair);
			}
			reply.add("msgObj", moved);
			break;
		case "updateAttribute":
			for (JsonObject m : picked) {
				if ("1".equals(form.get("type"))) {
					m.addProperty("rank", Integer.parseInt(form.get("rank")));
				} else if ("3".equals(form.get("type"))) {
					m.addProperty("seen", Boolean.parseBoolean(form.get("read")));
				}
				changed(acct, m.get("folder").getAsString());
			}
			break;
		case "delmsg":
			for (JsonObject m : picked) {
				remove(acct, m);
			}
			break;
		default:
			return result(1);
		}
		return reply;
	}

	JsonObject detail(Map<String, String> form) {
		JsonObject acct = open(form);
		JsonObject m = acct == null || form.get("idMail") == null ? null : mail(acct, Long.parseLong(form.get("idMail")));
		if (m == null) {
			return result(1);
		}
		JsonObject d = new JsonObject();
		d.add("idMail", m.get("uid"));
		d.add("bodyMessage", m.get("html"));
		d.add("body", m.get("text"));
		d.add("sender", m.get("sender"));
		d.add("receiver", m.get("receiver"));
		d.add("subject", m.get("subject"));
		d.add("rank", m.get("rank"));
		d.add("folderName", m.get("folder"));
		d.add("messageId", m.get("messageId"));
		d.add("recieveDateTime", m.get("date"));
		d.add("toList", m.get("receiver"));
		d.add("ccList", m.get("cc"));
		d.add("attachmentNames", attachmentNames(m));
		return d;
	}

	/** The mail's attachments: [{fileName, fileType, size}]. */
	private JsonArray attachmentNames(JsonObject m) {
		JsonArray names = new JsonArray();
		for (JsonElement e : m.has("attachments") ? m.getAsJsonArray("attachments") : new JsonArray()) {
			JsonObject a = e.getAsJsonObject();
			JsonObject name = new JsonObject();
			name.add("fileName", a.get("fileName"));
			name.add("fileType", a.get("fileType"));
			name.addProperty("size", bytes(a).length);
			names.add(name);
		}
		return names;
	}

	/** An attachment's bytes (the same for fetchType=thumb: the file itself is its thumbnail). */
	byte[] download(Map<String, String> form) {
		JsonObject acct = open(form);
		JsonObject m = acct == null || form.get("id") == null ? null : mail(acct, Long.parseLong(form.get("id")));
		for (JsonElement e : m == null ? new JsonArray() : m.getAsJsonArray("attachments")) {
			if (e.getAsJsonObject().get("fileName").getAsString().equals(form.get("filename"))) {
				return bytes(e.getAsJsonObject());
			}
		}
		return null;
	}

	byte[] bytes(JsonObject attachment) {
		try {
			return Files.readAllBytes(files.resolve(attachment.get("file").getAsString()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
