package com.zalvitec.mobile.utils;

import android.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String, file name and address helpers shared by the mail and messenger parts.
 */
public class TextHelper {

	private static final Pattern UTF16_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** Nothing to release. */
	public static void noOp() {
	}

	/** Turns \\uXXXX escapes (UTF-16 code units) back into characters; other text is kept. */
	public static String decodeUtf16(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = UTF16_ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The mail server base URL (ends with "/") for an e-mail address: http://mail.<domain>/.
	 * The system property "zalvitec.mail.url" overrides it (tests and the local start point it at the stand-in server).
	 */
	public static String buildMailUrl(String email) {
		String override = System.getProperty("zalvitec.mail.url");
		if (!StringUtils.isBlank(override)) {
			return override.endsWith("/") ? override : override + "/";
		}
		return "http://mail." + email.substring(email.indexOf('@') + 1).trim().toLowerCase() + "/";
	}

	/** XEP-0033 multicast service of the user's server: multicast.<domain>. */
	public static String buildMulticastAddress(String user) {
		String domain = user.substring(user.indexOf('@') + 1);
		int slash = domain.indexOf('/');
		return "multicast." + (slash >= 0 ? domain.substring(0, slash) : domain);
	}

	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		do {
			value /= 1024;
			unit++;
		} while (value >= 1024 && unit < units.length - 1);
		return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
	}

	/** Replaces the characters a file name can't hold with "_". */
	public static String sanitizeFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/** Splits an address list on "," or ";" into trimmed, non-empty entries. */
	public static List<String> splitToList(String text) {
		List<String> list = new ArrayList<String>();
		if (text != null) {
			for (String s : text.split("[,;]")) {
				if (s.trim().length() > 0) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	/** JSON array of the items' toString, e.g. [{..},{..}]. */
	public static String listToString(List list) {
		return "[" + StringUtils.join(list, ",") + "]";
	}

	/** Declared fields of the class and its superclasses. */
	public static List getAllFields(Class cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				fields.add(f);
			}
		}
		return fields;
	}

	/** The Base64 nickname after the last "/" of a room occupant JID, decoded ("jid/resource"). */
	public static String decodeBase64Segment(String occupant) {
		String nick = occupant.substring(occupant.lastIndexOf('/') + 1);
		return new String(Base64.decode(nick, Base64.DEFAULT));
	}

	/** The bare JID of the member behind a room occupant JID whose nickname is Base64 of "jid/resource". */
	public static String decodeJid(String occupant) {
		String decoded = decodeBase64Segment(occupant);
		int slash = decoded.indexOf('/');
		return slash >= 0 ? decoded.substring(0, slash) : decoded;
	}

	/** Tidies the HTML and keeps the inner HTML of its body, comments left out. */
	public static String cleanHtml(String html) {
		HtmlCleaner cleaner = new HtmlCleaner();
		cleaner.getProperties().setOmitComments(true);
		TagNode body = cleaner.clean(html).findElementByName("body", true);
		return body == null ? "" : cleaner.getInnerHtml(body);
	}

	/** A file in dir named name, or name(1), name(2) ... before the extension when it exists already. */
	public static File uniqueFile(File dir, String name) {
		File file = new File(dir, name);
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "(" + i + ")" + ext);
		}
		return file;
	}
}
