package com.zalvitec.mobile.data.cache;

import android.content.Context;

import com.zalvitec.mobile.bizbean.mail.FolderInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the folder list and the current folder. The context argument is not kept.
 */
public class FolderManager {
	private static FolderManager instance = null;
	
	/**
	 * Copy-on-write, so callers can iterate the returned list while another thread changes it.
	 */
	private final List folders = new CopyOnWriteArrayList();
	private FolderInfo currentFolder = new FolderInfo();
	public boolean refreshing = false;
	public boolean updated = false;

	private FolderManager(Context context) {
		
	}

	/**
	 * Synchronized so that two first callers cannot create two instances.
	 */
	public synchronized static FolderManager getInstance(Context context) {
		if (instance == null) {
			instance = new FolderManager(context);
		}
		return instance;
	}

	public List getFolders() {
		return folders;
	}
	
	public void setCurrentFolder(FolderInfo folder) {
		currentFolder = folder;
	}
	
	public FolderInfo getCurrentFolder() {
		return currentFolder;
	}
}
