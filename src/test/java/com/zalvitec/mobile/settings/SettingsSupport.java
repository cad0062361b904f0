package com.zalvitec.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Drives the settings and folder screens as the app starts them. */
final class SettingsSupport {

	private SettingsSupport() {
	}

	/** Opens the screen the given one started last, with the intent it built. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).peekNextStartedActivityForResult() != null
				? shadowOf(from).peekNextStartedActivityForResult().intent : shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity from, Activity finished) {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The folder names a folder screen lists, a ticked one marked with "*". */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.mail_box_folder_name)).getText()
					+ (((android.widget.CheckBox) row.findViewById(R.id.mail_box_folder_check)).isChecked() ? "*" : ""));
		}
		return names;
	}

	/** Taps the row listing the folder name. */
	static void tap(ListView list, String name) {
		int i = rows(list).indexOf(name);
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
	}

	/** Ticks the check box of the row listing the folder name. */
	static void tick(ListView list, String name) {
		int i = rows(list).indexOf(name);
		list.getAdapter().getView(i, null, list).findViewById(R.id.mail_box_folder_check).performClick();
	}
}
