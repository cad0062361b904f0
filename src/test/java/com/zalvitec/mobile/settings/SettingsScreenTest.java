package com.zalvitec.mobile.settings;

import static com.zalvitec.mobile.TestSupport.idleUntil;
import static com.zalvitec.mobile.TestSupport.login;
import static com.zalvitec.mobile.settings.SettingsSupport.opened;
import static com.zalvitec.mobile.settings.SettingsSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.TestSupport;
import com.zalvitec.mobile.WithMailServer;
import com.zalvitec.mobile.activity.mail.FontSizeActivity;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.bizbean.mail.MailSettingsInfo;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.stub.mailserver.MailServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen loads from mobileSetting.html, and each row stores what it is set to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends WithMailServer {

	private SettingsActivity settings;

	/** The account's settings as the app reads them from its database. */
	private MailSettingsInfo stored() {
		DubuApplication app = DubuApplication.getInstance();
		return new MailSettingsService(app, null, "zalvitec.db").getMailSettings(app.getAccountInfo());
	}

	private SharedPreferences prefs(String name) {
		return settings.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return settings.<TextView>findViewById(id).getText().toString();
	}

	private boolean checked(int id) {
		return settings.<CheckBox>findViewById(id).isChecked();
	}

	/** Taps the drop-down (or row) and then the row of the popup it shows. */
	private void pick(int button, int row) {
		settings.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	@Test
	public void rowsStoreTheirChoicesAndTheAppReadsThemBack() throws Exception {
		login("alice@localhost");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idleUntil(() -> stored().getUsedStorage() > 0);
		assertEquals("Work", text(R.id.current_signature_label));
		assertEquals("1.4.6", DubuApplication.versionInfo.getVersionName());
		assertEquals((long) stored().getUsedStorage(), prefs("myPref").getLong("used_storage", 0));

		pick(R.id.drop_down_signature_btn, R.id.popup_signature_none);
		assertEquals(settings.getString(R.string.setting_list_subtitle_signature_none), text(R.id.current_signature_label));
		assertEquals(0, stored().getSignature());
		pick(R.id.drop_down_signature_btn, 1);
		assertEquals("Work", text(R.id.current_signature_label));
		assertEquals(1, stored().getSignature());
		assertEquals("Alice Kim, Zalvitec", stored().getDefaultSignatureContent());
		assertEquals("Alice Kim, Zalvitec", DubuApplication.getInstance().getMailSettings().getDefaultSignatureContent());

		settings.findViewById(R.id.menu_general_notification).performClick();
		assertFalse(checked(R.id.checkboxMessageNotification));
		assertEquals(0, prefs("dubuSettingGeneralNotification").getInt("message", 1));
		assertEquals(0, stored().getNotification());
		settings.findViewById(R.id.menu_general_notification).performClick();
		assertEquals(1, stored().getNotification());
		settings.findViewById(R.id.menu_general_preview).performClick();
		settings.findViewById(R.id.menu_general_notification_sound).performClick();
		settings.findViewById(R.id.menu_general_notification_except_pc).performClick();
		assertFalse(checked(R.id.checkboxVibration) || checked(R.id.checkboxSound) || checked(R.id.checkboxExceptPC));
		SharedPreferences notify = prefs("dubuSettingGeneralNotification");
		assertEquals("1 0 0 0", notify.getInt("message", 9) + " " + notify.getInt("vibration", 9) + " "
				+ notify.getInt("sound", 9) + " " + notify.getInt("exceptionPC", 9));

		pick(R.id.menu_general_notification_sound_select_string, R.id.sound_select_system_item);
		Intent ringtone = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ringtone.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(settings).receiveResult(ringtone, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), notify.getString("selectSound", null));
		assertEquals(notify.getString("nameSound", null), text(R.id.general_notification_sound_select_string));

		pick(R.id.drop_down_sync_btn, R.id.popup_sync_15_mins);
		assertEquals(settings.getString(R.string.setting_sync_mailbox_combobox_15minutes), text(R.id.current_sync_label));
		assertEquals(15, prefs("myPref").getInt("sync_mail_box", 0));
		assertEquals(15, stored().getSyncMailBox());

		settings.findViewById(R.id.menu_general_font_size).performClick();
		FontSizeActivity size = opened(settings, FontSizeActivity.class);
		assertTrue(size.findViewById(R.id.menu_font_size_usually).<CheckBox>findViewById(R.id.font_size_check).isChecked());
		size.findViewById(R.id.menu_font_size_largely).performClick();
		returnResult(settings, size);
		assertEquals(settings.getString(R.string.setting_fontsize_combobox_largely), text(R.id.current_fontsize_label));
		assertEquals(2, stored().getFontSize());
		assertEquals(2, DubuApplication.getInstance().getMailSettings().getFontSize());

		File cached = new File(settings.getCacheDir(), "old.tmp");
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.menu_cache_0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_box_alert_dialog_btn_ok).performClick();
		assertFalse(cached.exists());
	}
}
