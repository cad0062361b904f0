/*
 * Caches the avatar, name and status views of one ContactExpandAdapter child row in the row's tag.
 */
package com.zalvitec.mobile.contacts.list;

import android.widget.ImageView;
import android.widget.TextView;

class ContactChildHolder {
	final ContactExpandAdapter adapter;
	public ImageView avatar;
	public TextView nameView;
	public TextView statusView;
	public int position;
	ContactChildHolder(ContactExpandAdapter adapter) {
		this.adapter  = adapter;
	}
}
