package com.zalvitec.mobile.mail;

import static com.zalvitec.mobile.TestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailListService;
import com.zalvitec.mobile.service.impl.mail.MailListSyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The app's local mail store, read the way its screens read it. */
public final class MailSupport {

	private MailSupport() {
	}

	public static DubuApplication app() {
		return DubuApplication.getInstance();
	}

	static FolderService folders() {
		return new FolderService(app(), null, "zalvitec.db");
	}

	public static List<String> folderPaths() {
		TreeSet<String> paths = new TreeSet<>();
		for (Object f : folders().getFolders(app().getAccountInfo())) {
			paths.add(((FolderInfo) f).getPath());
		}
		return new ArrayList<>(paths);
	}

	public static FolderInfo folder(String path) {
		return folders().getFolderByPath(path, app().getAccountInfo());
	}

	static MailListService messages() {
		return new MailListService(app(), null, "zalvitec.db");
	}

	/** The folder's stored mails, newest first, as the list pages them. */
	public static List<MessageInfo> stored(String path) {
		List<MessageInfo> out = new ArrayList<>();
		for (MessageInfo m : messages().getMessagesPage(folder(path).getId(), 0, 20, 1)) {
			out.add(m);
		}
		return out;
	}

	public static List<String> subjects(List<MessageInfo> mails) {
		List<String> out = new ArrayList<>();
		for (MessageInfo m : mails) {
			out.add(m.getSubject());
		}
		return out;
	}

	/** Syncs the folder tree from the move-to screen. */
	public static void syncFolders() {
		// a sync asked for while another still runs is skipped: ask again until one has run
		idleUntil(() -> Robolectric.buildActivity(MailBoxMoveToActivity.class).setup() != null
				&& folderPaths().contains("Inbox.Work"));
	}

	/** Makes the folder current and syncs its mails, as the list controller starts the sync. */
	public static void syncMails(String path) {
		FolderInfo current = FolderManager.getInstance(app()).getCurrentFolder();
		if (!path.equals(current.getPath())) {
			FolderManager.getInstance(app()).setCurrentFolder(folder(path));
		}
		MailListSyncTask task = MailListSyncTask.getInstance(app());
		task.setAccountInfo(app().getAccountInfo());
		task.setMessageDao(messages());
		task.setFolderDao(folders());
		task.executeCompat((Object[]) new String[] {"0", String.valueOf(MailListController.MODE_LOCAL)});
		idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Opens the stored mail at the position (from 1, newest first) of the folder's list. */
	static MailViewDetailActivity open(String path, int position) {
		MessageInfo m = stored(path).get(position - 1);
		Intent open = new Intent(app(), MailViewDetailActivity.class);
		open.putExtra("message_id", String.valueOf(m.getId()));
		open.putExtra("message_uid", String.valueOf(m.getUid()));
		open.putExtra("folderInfo", folder(path));
		open.putExtra("position", position);
		return Robolectric.buildActivity(MailViewDetailActivity.class, open).setup().windowFocusChanged(true).get();
	}

	/** Opens the search screen on the folder, as MailSearchActivity.start does from the given screen. */
	static MailSearchActivity search(Activity from, String path) {
		MailSearchActivity.start(from, folder(path));
		return searchStarted(from);
	}

	/** Builds the search screen the activity started last. */
	static MailSearchActivity searchStarted(Activity from) {
		Intent next = null;
		for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null;) {
			next = i.getComponent().getClassName().equals(MailSearchActivity.class.getName()) ? i : next;
		}
		return Robolectric.buildActivity(MailSearchActivity.class, next).setup().get();
	}

	/**
	 * Types the keyword after tapping the tab (0: the tab shown), with sortMode > 0 picked from
	 * the sort menu, and gives the subjects found.
	 */
	static List<String> find(MailSearchActivity search, String keyword, int tab, int... sortMode) {
		if (tab != 0) {
			search.findViewById(tab).performClick();
		}
		if (sortMode.length > 0) {
			search.setSortMode(sortMode[0]);
		}
		((EditText) search.findViewById(com.zalvitec.mobile.messenger.R.id.mail_search_edit)).setText(keyword);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		List<MessageInfo> found = new ArrayList<>(search.getSearchController().getAdapter().messages);
		return subjects(found);
	}
}
