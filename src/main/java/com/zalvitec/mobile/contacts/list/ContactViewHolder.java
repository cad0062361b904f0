/*
 * Holder for contact rows of ContactAdapter, adding the status text, avatar, status icon and
 * mobile and web presence icons to the base holder.
 */
package com.zalvitec.mobile.contacts.list;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.contactlist.ViewHolder;

class ContactViewHolder extends ViewHolder {
	final ContactAdapter adapter;
	public TextView statusView;
	public ImageView avatar;
	public ImageView statusIcon;
	public ImageView mobileStatus;
	public ImageView webStatus;
	ContactViewHolder(ContactAdapter adapter) {
		super(adapter);
		this.adapter  = adapter;
	}
}
