/*
 * A Handler that shows a toast popup for each incoming chat message. Each message's data bundle
 * supplies the sender, room and text. handleMessage builds the Toast once and reuses it, and
 * showPopup fills in the avatar, title and text. resolveDisplayName looks up a roster name when no
 * room is given.
 */
package com.zalvitec.mobile.chatui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import org.apache.commons.lang.StringUtils;

public class ReceiveMessagePopup extends Handler {
	private Context context;
	private Bitmap avatar;
	private Toast toast;

	public ReceiveMessagePopup(Context context) {
		this.context = context;
	}

	private void showPopup(String from, String userName, String room, String text) {
		// The previous avatar bitmap is recycled before a new one is loaded, so this field holds
		// only the latest avatar.
		if (this.avatar != null) {
			this.avatar.recycle();
		}

		this.avatar = MessengerUtils.loadAvatarThumbnail(context, from);
		// A blank room is replaced by the sender's roster name or bare jid.
		if (StringUtils.isBlank(room)) {
			room = resolveDisplayName(from);
		}

		ImageView popupImage = (ImageView) this.toast.getView().findViewById(R.id.popup_image_avatar);
		// Without a loaded avatar, the default avatar icon is decoded. Either bitmap is then
		// passed to BitmapCache under key 4.
		if (this.avatar == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_avatar);
			popupImage.setImageBitmap(bitmap);
			BitmapCache.addBitmap(4, bitmap);
		} else {
			popupImage.setImageBitmap(this.avatar);
			BitmapCache.addBitmap(4, this.avatar);
		}

		((TextView) this.toast.getView().findViewById(R.id.popup_user_name)).setText(room);
		((TextView) this.toast.getView().findViewById(R.id.popup_message)).setText(text);
	}

	/**
	 * Returns "" for a blank jid. Otherwise any resource part is cut off, so "x/y" becomes "x".
	 * The roster is queried for that jid, and the name from the last matching row wins. If no row
	 * gives a non-blank name, the bare jid itself is returned.
	 */
	public String resolveDisplayName(String jid) {
		String displayName = "";
		if (!StringUtils.isBlank(jid)) {
			if (jid != null && jid.contains("/")) {
				jid = jid.substring(0, jid.indexOf("/"));
			}

			String selection = "jid=?";
			String[] selectionArgs = new String[] { jid };
			String name = null;
			// query name from the roster.
			Cursor c = context.getContentResolver().query(RosterProvider.rosterUri, null, selection, selectionArgs, null);
			int nameColIdx = c.getColumnIndex("user_personal_name");

			c.moveToFirst();
			while (!c.isAfterLast()) {
				name = c.getString(nameColIdx);
				c.moveToNext();
			}

			c.close();

			if (!StringUtils.isBlank(name)) {
				jid = name;
			}

			displayName = jid;
		}

		return displayName;
	}

	@Override
	public void handleMessage(Message msg) {
		// The Toast and its inflated view are created on the first message only. Later messages
		// reuse them, and showPopup relies on that view when it looks up child views.
		if (this.toast == null) {
			this.toast = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.toast.setView(inflater.inflate(R.layout.messenger_receivemsg_dialog, null, false));
			this.toast.setDuration(Toast.LENGTH_SHORT);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// The offset is scaled by screen density, so at a density of 2.0 the toast sits 150
			// pixels above the vertical center.
			int offset = -75;
			this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, (int) (offset * dm.density));
		}

		showPopup(msg.getData().getString("from"), msg.getData().getString("userName"), msg.getData().getString("room"), msg.getData().getString("message"));
		this.toast.show();
	}
}
