package com.zalvitec.mobile.utils;

public class ImageUtils {

	/** True when the file name's extension is an image type. */
	public static boolean isImageFile(String fileName) {
		String mime = MimeTypeUtils.getMimeType(MimeTypeUtils.getFileExtension(fileName), fileName);
		return mime.startsWith("image/");
	}
}
