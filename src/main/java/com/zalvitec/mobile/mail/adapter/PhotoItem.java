/*
 * Holds one photo grid cell's views, media id and bound position, and listens for clicks on the
 * cell's checkbox. It reports each check change to PhotoManagerActivity together with that
 * position.
 */
package com.zalvitec.mobile.mail.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.messenger.PhotoManagerActivity;
import com.zalvitec.mobile.messenger.R;

class PhotoItem implements View.OnClickListener {
	public long mediaId;
	public Uri uri;
	RelativeLayout layout;
	ImageView thumbnailView;
	/** The bitmap a thumbnail setter last showed; the layout's placeholder is shared, so it is not one. */
	Bitmap thumbnail;
	CheckBox checkBox;
	final PhotoGridAdapter owner;
	int position;


	PhotoItem(PhotoGridAdapter owner) {
		this.owner = owner;
		position = -1;
	}

	/**
	 * Two items are equal when their mediaId matches, whatever their views, bitmap or position.
	 */
	public boolean equals(Object o) {
		if (o instanceof PhotoItem) {
			PhotoItem type = (PhotoItem) o;
			return type.mediaId == mediaId;
		}
		return false;
	}

	public void onClick(View v) {
		// Clicks on any other view are ignored, so only the checkbox changes selection.
		if (v.getId() == R.id.mail_grid_item_checkbox) {
			if (checkBox.isChecked()) {
				layout.setSelected(true);
			}else  {
				layout.setSelected(false);
			}
			// The cast requires the owning adapter's activity to be a PhotoManagerActivity; any
			// other activity throws ClassCastException here.
			PhotoManagerActivity activity = (PhotoManagerActivity) owner.activity;
			activity.toggleImage(position, checkBox.isChecked());
		}
	}
}
