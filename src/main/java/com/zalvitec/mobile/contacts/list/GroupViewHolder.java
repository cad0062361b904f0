/*
 * Holder for group rows of ContactAdapter, adding the available/total count label and expand icon
 * to the base holder.
 */
package com.zalvitec.mobile.contacts.list;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.contactlist.ViewHolder;

class GroupViewHolder extends ViewHolder{
	final ContactAdapter adapter;
	public TextView countView;
	public ImageView expandImg;
	GroupViewHolder(ContactAdapter adapter) {
		super(adapter);
		this.adapter  = adapter;
	}
}
