package com.zalvitec.mobile.messenger.model;

import com.zalvitec.mobile.messenger.R;

/**
 * A contact's presence. Ordinals are stored in the roster's status_mode columns: new rows get 0
 * (offline) and the roster sorts by status_mode DESC, so the more available a mode, the higher it
 * stands. The names other than offline are those of Smack's Presence.Mode (valueOf is used).
 */
public enum PresenceMode {
	offline(R.drawable.status_off),
	dnd(R.drawable.status_away),
	xa(R.drawable.status_iddle),
	away(R.drawable.status_iddle),
	available(R.drawable.status_on),
	chat(R.drawable.status_on);

	private final int iconResource;

	PresenceMode(int iconResource) {
		this.iconResource = iconResource;
	}

	public int getIconResource() {
		return iconResource;
	}
}
