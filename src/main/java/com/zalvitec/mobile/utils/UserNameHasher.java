package com.zalvitec.mobile.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserNameHasher {

	/** The push id of a user: MD5 of the lower-cased user name, as lower-case hex. */
	public static String hash(String userName) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(userName.toLowerCase(java.util.Locale.ROOT).getBytes(java.nio.charset.Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
