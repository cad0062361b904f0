/*
 * Caches the name and expand icon of one ContactExpandAdapter group row in the row's tag.
 */
package com.zalvitec.mobile.contacts.list;

import android.widget.ImageView;
import android.widget.TextView;

class ContactGroupHolder {
	final ContactExpandAdapter adapter;
	public TextView nameView;
	public ImageView expandImg;
	public int position;
	ContactGroupHolder(ContactExpandAdapter adapter) {
		this.adapter  = adapter;
	}
}
