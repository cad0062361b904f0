package com.zalvitec.mobile.settings;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the settings and folder screens as the app starts them. */
final class SettingsSupport {

	private SettingsSupport() {
	}

	/** Logs in through the login screen with "log in automatically" ticked, so the session is kept. */
	static void loginKept(String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.<EditText>findViewById(R.id.editText_user).setText(user);
		login.<EditText>findViewById(R.id.editText_password).setText("secret");
		login.<CheckBox>findViewById(R.id.checkbox_AutoLogin).setChecked(true);
		login.findViewById(R.id.button_Login).performClick();
		idleUntil(() -> MailManagerActivity.class.getName().equals(nextStarted(login)));
	}

	/** Runs the app's service as the system would for the last intent started for it. */
	static <T extends Service> T run(Class<T> service) {
		Intent started = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started = service.getName().equals(i.getComponent().getClassName()) ? i : started;
		}
		assertNotNull(service.getSimpleName() + " started", started);
		return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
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
