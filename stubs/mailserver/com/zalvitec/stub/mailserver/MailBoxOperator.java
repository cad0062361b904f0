/*
 * Stand-in for the company mail server's folder operations, mobileMailBoxOperator.html, on the
 * folders of MailStore:
 *   add          newNameFolder, parentId (server folder id): a user folder (type 6) under the
 *                parent, path parent.path + "." + name; replies success and newId.
 *   rename       renameNodeId "m_i_<id>", newNameFolder: the folder keeps its parent; its
 *                sub-folders and mails follow the new path.
 *   delete       idFolderList "checkbox_<id>,...", idTrash: each folder moves into the trash
 *                folder (path trash.path + "." + name), with its sub-folders and mails.
 *   emptyfolder  idList (one value per folder): the folders' mails move to the trash; with
 *                trash=true, idTrash: the trash folder's mails are deleted.
 * Every reply carries success (false for an unknown session, folder or action, or a taken path).
 */
package com.zalvitec.stub.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class MailBoxOperator implements MailServer.Page {

	private final MailServer server;

	MailBoxOperator(MailServer server) {
		this.server = server;
	}

	@Override
	public JsonObject serve(Map<String, String> form) {
		JsonObject reply = new JsonObject();
		JsonObject acct = server.store.open(form);
		reply.addProperty("success", false);
		if (acct == null) {
			return reply;
		}
		synchronized (server.store) {
			switch (String.valueOf(form.get("action"))) {
			case "add":
				JsonObject parent = folder(acct, form.get("parentId"));
				String path = parent == null ? null : parent.get("path").getAsString() + "." + form.get("newNameFolder");
				if (path != null && server.store.folder(acct, path) == null) {
					JsonObject f = new JsonObject();
					f.addProperty("id", nextId(acct));
					f.addProperty("path", path);
					f.addProperty("type", 6);
					acct.getAsJsonArray("folders").add(f);
					reply.add("newId", f.get("id"));
					reply.addProperty("success", true);
				}
				break;
			case "rename":
				JsonObject renamed = folder(acct, String.valueOf(form.get("renameNodeId")).replace("m_i_", ""));
				if (renamed != null) {
					String old = renamed.get("path").getAsString();
					reply.addProperty("success", move(acct, renamed, old.substring(0, old.lastIndexOf('.') + 1) + form.get("newNameFolder")));
				}
				break;
			case "delete":
				JsonObject trash = folder(acct, form.get("idTrash"));
				boolean moved = trash != null;
				for (String id : String.valueOf(form.get("idFolderList")).split(",")) {
					JsonObject f = folder(acct, id.replace("checkbox_", ""));
					moved = moved && f != null && move(acct, f, trash.get("path").getAsString() + "." + name(f));
				}
				reply.addProperty("success", moved);
				break;
			case "emptyfolder":
				boolean inTrash = Boolean.parseBoolean(form.get("trash"));
				JsonObject to = folderOfType(acct, 4);
				for (String id : String.valueOf(form.get(inTrash ? "idTrash" : "idList")).split(",")) {
					JsonObject f = folder(acct, id);
					if (f == null || to == null) {
						return reply;
					}
					for (JsonObject m : server.store.mails(acct, f.get("path").getAsString())) {
						server.store.remove(acct, m);
						if (!inTrash) {
							server.store.add(acct, to.get("path").getAsString(), m.deepCopy());
						}
					}
				}
				reply.addProperty("success", true);
				break;
			default:
				break;
			}
		}
		return reply;
	}

	/** Gives the folder, its sub-folders and their mails the new path; false when it is taken. */
	private boolean move(JsonObject acct, JsonObject folder, String path) {
		String old = folder.get("path").getAsString();
		if (server.store.folder(acct, path) != null) {
			return false;
		}
		for (JsonElement e : acct.getAsJsonArray("folders")) {
			rebase(e.getAsJsonObject(), "path", old, path);
		}
		for (JsonElement e : acct.getAsJsonArray("mails")) {
			rebase(e.getAsJsonObject(), "folder", old, path);
		}
		return true;
	}

	private static void rebase(JsonObject o, String key, String old, String path) {
		String p = o.get(key).getAsString();
		if (p.equalsIgnoreCase(old) || p.toLowerCase().startsWith(old.toLowerCase() + ".")) {
			o.addProperty(key, path + p.substring(old.length()));
		}
	}

	private static String name(JsonObject folder) {
		String path = folder.get("path").getAsString();
		return path.substring(path.lastIndexOf('.') + 1);
	}

	private static JsonObject folder(JsonObject acct, String id) {
		for (JsonElement e : acct.getAsJsonArray("folders")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject folderOfType(JsonObject acct, int type) {
		for (JsonElement e : acct.getAsJsonArray("folders")) {
			if (e.getAsJsonObject().get("type").getAsInt() == type) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static long nextId(JsonObject acct) {
		long id = 0;
		for (JsonElement e : acct.getAsJsonArray("folders")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
		}
		return id + 1;
	}
}
