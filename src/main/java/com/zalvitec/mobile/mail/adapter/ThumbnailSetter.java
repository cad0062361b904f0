package com.zalvitec.mobile.mail.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.zalvitec.mobile.messenger.service.BitmapCache;

class ThumbnailSetter implements Runnable {
	final ThumbnailLoader loader;
	private final PhotoItem item;
	private final Bitmap thumbnail;


	ThumbnailSetter(ThumbnailLoader loader, PhotoItem item, Bitmap thumbnail) {
		this.loader = loader;
		this.item = item;
		this.thumbnail = thumbnail;
	}

	/**
	 * Runs on the loader's handler thread. The bitmap an earlier setter showed in the view is
	 * recycled before the new one is shown.
	 */
	public void run() {
		if (item.thumbnail != null)
			item.thumbnail.recycle();
		item.thumbnail = thumbnail;
		item.thumbnailView.setImageBitmap(thumbnail);
        BitmapCache.addBitmap(6, thumbnail);
		item.thumbnailView.setVisibility(View.VISIBLE);
	}
}
