package com.zalvitec.mobile.mail;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.service.impl.mail.FolderService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The app's local mail store, read the way its screens read it. */
final class MailSupport {

	private MailSupport() {
	}

	static DubuApplication app() {
		return DubuApplication.getInstance();
	}

	static FolderService folders() {
		return new FolderService(app(), null, "zalvitec.db");
	}

	static List<String> folderPaths() {
		TreeSet<String> paths = new TreeSet<>();
		for (Object f : folders().getFolders(app().getAccountInfo())) {
			paths.add(((FolderInfo) f).getPath());
		}
		return new ArrayList<>(paths);
	}

	static FolderInfo folder(String path) {
		return folders().getFolderByPath(path, app().getAccountInfo());
	}
}
