/*
 * Static app settings: a server base URL, multicast host, thumbnail size, and two directory paths
 * under external storage that are fixed when the class loads.
 */
package com.zalvitec.mobile.database;

import android.os.Environment;

public class AppConfig {

	// Connection information related
	public static String baseUrl ="http://mail.messenger.example/";
	// File directory related
	public final static String receivedDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChatApp/received/";
	public final static String photoTakenDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChatApp/photo taken/";
	/**
	 * Not final, so any code can change it at run time.
	 */
	public static int thumbnailSize = 145;
	public static String multicastHost = "multicast.messenger.example/";
	
	
}
