/*
 * Extends MessageInfo for sync with a local message id and the old folder path, and renders a
 * chosen set of fields as JSON-style text. It declares its own private id, which hides
 * MessageInfo's public id field; getId and setId use this one, while code that reads the public
 * field directly sees the inherited value.
 */
package com.zalvitec.mobile.bizbean.mail;

import com.zalvitec.mobile.utils.TextHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class SyncMessageInfo extends MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long localMessageId;
	private String oldFolderPath;
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public Long getLocalMessageId() {
		return this.localMessageId;
	}

	public String getOldFolderPath() {
		return this.oldFolderPath;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setLocalMessageId(Long localMessageId) {
		this.localMessageId = localMessageId;
	}

	public void setOldFolderPath(String oldFolderPath) {
		this.oldFolderPath = oldFolderPath;
	}

	@Override
	public String toString() {
		// Only the listed names with non-null values are written, and primitive fields box to
		// non-null values, so they appear whenever TextHelper returns them. Values are quoted by
		// plain concatenation, while changes goes through JSONObject.quote and is always written,
		// even when empty.
		List listField = TextHelper.getAllFields(getClass());
		StringBuilder sb = new StringBuilder();
		if (listField != null) {
			for (Field f : (List<Field>) listField) {
				try {
					if ((f.getName().equals("uid"))
							|| (f.getName().equals("message_id"))
							|| (f.getName().equals("flag"))
							|| (f.getName().equals("star"))
							|| (f.getName().equals("seen"))
							|| (f.getName().equals("modifyTime"))
							|| (f.getName().equals("folderName"))
							|| (f.getName().equals("oldFolderPath"))) {
						f.setAccessible(true);
						Object value = f.get(this);
						if (value != null) {
							sb.append("\"" + f.getName() + "\":" + "\"" + value + "\"");
							sb.append(",");
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			sb.append("\"changes\":" + JSONObject.quote(getChangesString()));
			sb.append(",");

			if (!sb.equals("")) {
				// Drops the last entry's trailing comma and wraps the text in braces, giving for
				// example {"uid":"5","changes":""}.
				sb.insert(0, '{');
				String s = sb.substring(0, sb.length() - 1);
				sb = new StringBuilder(s);
				sb.append('}');
			}
		}
		return sb.toString();
	}
}
