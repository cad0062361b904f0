/*
 * Shows one incoming chat message in a full-screen window that can appear over the lock screen.
 * onCreate fills the avatar, title and text from the launching intent's extras, then arms two ways
 * to close the popup, a Timer running PopupTimeoutTask and a ScreenOffReceiver, both of which call
 * dismiss(). onNewIntent updates the open popup for a later message and rearms the timer.
 * onDestroy recycles the avatar, cancels the timer, unregisters the receiver and clears the
 * BitmapCache entries under 4.
 */
package com.zalvitec.mobile.messenger.dialogs;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Full screen popup that shows an incoming message, also above the lock
 * screen.
 */
public class NotifyMessagePopup extends BaseActivity implements View.OnClickListener {

	private PowerManager powerManager;
	/**
	 * Set true once onCreate has built the popup and false again by dismiss() or onDestroy(); being
	 * static, it reflects whichever instance changed it last.
	 */
	static public boolean showing = false;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private String sender;
	private String userName;
	private String room;

	private ImageView avatarView;
	private TextView userNameView;
	private TextView messageView;
	private Bitmap avatar;

	private Timer timer;
	private TimerTask timeoutTask;

	private BroadcastReceiver screenOffReceiver;

	/**
	 * Routes both buttons to onClick; a button missing from the layout is skipped instead of
	 * throwing.
	 */
	private void bindButtons() {
		View closeButton = findViewById(R.id.popup_close_button);
		if (closeButton != null) {
			closeButton.setOnClickListener(this);
		}
		View viewButton = findViewById(R.id.popup_view_button);
		if (viewButton != null) {
			viewButton.setOnClickListener(this);
		}
	}

	/**
	 * Common close path for both buttons, PopupTimeoutTask and ScreenOffReceiver; it clears
	 * showing right away rather than waiting for onDestroy.
	 */
	final void dismiss() {
		finish();
		showing = false;
		overridePendingTransition(R.anim.splash_fade_hold,
				R.anim.splash_fade_out);
	}

	/**
	 * Either button ends in dismiss(); only the view button first starts LoginActivity under the
	 * action Notification, with the sender's bare JID as data and as extras, plus the room, user
	 * name and foreground flag.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.popup_view_button:

			Intent intent = new Intent(NotifyMessagePopup.this,
					LoginActivity.class);
			// strip the resource part of the sender's JID
			String jid = sender;
			// Example: a sender of a@b/c becomes a@b, while a sender without a slash passes
			// unchanged.
			if (jid != null && jid.contains("/")) {
				jid = jid.substring(0, jid.indexOf("/"));
			}
			intent.setData(Uri.parse(jid));
			intent.putExtra(MessengerManagerActivity.EXTRA_USERNAME, jid);
			// CLEAR_TOP finishes any activities above an existing LoginActivity in the task
			// instead of stacking another one on top of them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("room", room);
			intent.putExtra("jid", jid);
			intent.putExtra("userName", userName);
			// False when the current intent carries no foreground extra.
			intent.putExtra(
					"foreground",
					getIntent().getBooleanExtra("foreground", false));
			intent.setAction("Notification");

			startActivity(intent);

			break;
		case R.id.popup_close_button:
			break;
		default:
			break;
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("INFO", "onCreate() in DismissLock");

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		powerManager.isScreenOn();

		sender = getIntent().getStringExtra("from");
		userName = getIntent().getStringExtra("userName");
		room = getIntent().getStringExtra("room");
		String message = getIntent().getStringExtra("message");

		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		setContentView(R.layout.messenger_receivemsg_lockscreen_dialog);

		// Together these let the window appear above the lock screen, switch the display on and
		// dismiss a non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 1.0f;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		if (avatar != null) {
			avatar.recycle();
		}
		avatar = MessengerUtils.loadAvatarThumbnail(this, sender);

		String nameToUse;
		// isBlank treats a null, empty or whitespace-only room as none, so the title becomes the
		// name looked up for the sender; otherwise the room itself is the title.
		if (StringUtils.isBlank(room)) {
			nameToUse = lookupPersonalName(sender);
		} else {
			nameToUse = room;
		}

		avatarView = (ImageView) findViewById(R.id.popup_image_avatar);
		// Falls back to the bundled default avatar when no thumbnail loads; whichever bitmap is
		// displayed is registered in BitmapCache under 4, the key onDestroy clears.
		if (avatar == null) {
			Bitmap anonAvatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_avatar);
			avatarView.setImageBitmap(anonAvatar);
			BitmapCache.addBitmap(4, anonAvatar);
		} else {
			avatarView.setImageBitmap(avatar);
			BitmapCache.addBitmap(4, avatar);
		}

		userNameView = (TextView) findViewById(R.id.popup_user_name);
		userNameView.setText(nameToUse);

		messageView = (TextView) findViewById(R.id.popup_message);
		messageView.setText(message);

		bindButtons();

		// close the popup automatically after ten minutes
		timeoutTask = new PopupTimeoutTask(this);
		timer = new Timer();
		timer.schedule(timeoutTask, 600000);

		screenOffReceiver = new ScreenOffReceiver(this);
		// Any screen-off broadcast closes the popup; this registration must stay paired with the
		// unregisterReceiver call in onDestroy.
		registerReceiver(screenOffReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));

		showing = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showing = false;

		if (avatar != null) {
			avatar.recycle();
			avatar = null;
		}

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}

		if (timer != null) {
			timer.cancel();
		}

		unregisterReceiver(screenOffReceiver);

		BitmapCache.clearBitmaps(4);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String from = intent.getStringExtra("from");
		String userName = intent.getStringExtra("userName");
		String message = intent.getStringExtra("message");

		room = getIntent().getStringExtra("room");

		// Avatar, title and userName change only for a different non-null sender; when the sender
		// is the same, only the message text is replaced.
		if (from != null && !from.equals(sender)) {
			sender = from;
			this.userName = userName;
			userNameView.setText(StringUtils.isBlank(room) ? lookupPersonalName(from) : room);

			if (avatar != null) {
				avatar.recycle();
			}
			avatar = MessengerUtils.loadAvatarThumbnail(this, from);
			if (avatar == null) {
				Bitmap anonAvatar = BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_avatar);
				avatarView.setImageBitmap(anonAvatar);
				BitmapCache.addBitmap(4, anonAvatar);
			} else {
				avatarView.setImageBitmap(avatar);
				BitmapCache.addBitmap(4, avatar);
			}
		}

		messageView.setText(message);

		// a further message shortens the remaining display time
		if (timer != null) {
			// A cancelled Timer rejects new tasks, so both timer and task are replaced; the popup
			// now closes 3000 ms after the latest message, e.g. a message arriving at minute two
			// closes it two minutes three seconds in instead of at ten minutes.
			timer.purge();
			timer.cancel();
			timeoutTask.cancel();

			timeoutTask = new PopupTimeoutTask(this);
			timer = new Timer();
			timer.schedule(timeoutTask, 3000);
		}

	}
}
