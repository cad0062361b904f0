package com.zalvitec.mobile.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class MimeTypeUtils {

	/** The MIME type for the extension, else guessed from the name, else the any-type wildcard. */
	public static String getMimeType(String extension, String fileName) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		if (mime == null && fileName != null) {
			mime = URLConnection.guessContentTypeFromName(fileName);
		}
		return mime == null ? "*/*" : mime;
	}

	/** The text after the last "." of the name, "" when there is none. */
	public static String getFileExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}
}
